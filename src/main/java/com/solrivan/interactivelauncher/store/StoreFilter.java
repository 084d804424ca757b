/*
 * Empty final class passed as the filter argument of key lookups.
 */
package com.solrivan.interactivelauncher.store;

public final class StoreFilter {
}
