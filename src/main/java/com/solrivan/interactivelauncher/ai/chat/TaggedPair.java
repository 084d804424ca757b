/*
 * Mutable generic pair carrying a short type tag, which is 0 unless the three-argument constructor
 * sets it, and a handled flag that starts false.
 */
package com.solrivan.interactivelauncher.ai.chat;

public class TaggedPair<K, V> {
    public K key;
    public V value;
    public Short type = (short) 0;
    public boolean handled = false;

    public TaggedPair(){};

    public TaggedPair(K key, V value){
        this.key = key;
        this.value = value;
    }

    public TaggedPair(K key, V value, Short type){
        this.key = key;
        this.value = value;
        this.type = type;
    }

}
