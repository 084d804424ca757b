/*
 * Builds the launcher's index of media files and phone contacts and writes it into the store.
 * scanStorage and getStorageItems walk the primary external storage root and then
 * "/storage/sdcard1/" through the recursive scanDirectory, which keys each kept file by its
 * lower-cased path. The rootPath field is set before each walk and read by scanDirectory's
 * exclusion and depth checks, so it must be assigned first. syncContacts and pruneContacts read
 * every phone row from the Contacts provider and merge it into the store as type-2 items keyed
 * "name,number". pruneContacts also removes type-2 items whose number is gone and saves the store
 * when anything changed.
 */
package com.solrivan.interactivelauncher.store;

import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.util.FileCache;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class StoreScanner {

    /**
     * Written to only by addReferencedItem; pruneContacts uses its own local store from
     * App.getStore() instead.
     */
    private StoreManager store;

    public StoreScanner(StoreManager store) {
        this.store = store;
    }

    /**
     * Set by scanStorage and getStorageItems before each walk; it stays fixed during recursion, so
     * the exclusion and depth checks in scanDirectory see the walk's root, not each subdirectory.
     */
    String rootPath;

    int count = 0;




    /**
     * Finds the contact whose mobile number equals the given number.
     * @param contactList
     * @param mobileNumber
     * @return the matching item, or null
     */
    private StoreItem findItemByNumber(List<Pair<String, StoreItem>> contactList, String mobileNumber) {
        // Linear scan that returns the first pair whose item's stored mobileNumber equals the
        // argument exactly; syncContacts uses it to find the item created for an earlier row with
        // the same number.
        for (Pair<String, StoreItem> value : contactList) {
            if (value.second.mobileNumber.equals(mobileNumber)) {
                return value.second;
            }
        }
        return null;
    }

    /**
     * Callers only pass strings that start with "0", so the value is never empty here; an empty
     * string would make substring throw.
     */
    private String dropFirstChar(String value) {
        return value.substring(1, value.length());
    }

    /**
     * Marks the item as a contact (type 2) and records it both in the caller's temporary map and
     * in the store under the same "name,number" key.
     */
    private void addReferencedItem(ArrayMap<String, StoreItem> tempStoreItemsList,
                                            StoreItem item, String referencedStoreKey) {
        item.storeItemType = 2;
        item.referencedStoreKey = referencedStoreKey;
        tempStoreItemsList.put(referencedStoreKey, item);
        store.putItem(referencedStoreKey, item);

    }

    /**
     * The first test checks the parent dir, not the entry itself, so any name not starting with
     * ".", "media" or "Android" is accepted, whether file or folder. Names that fail it pass only
     * with one of the listed extensions, matched case-sensitively.
     */
    private static FilenameFilter fileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (dir.isDirectory() && !dir.isHidden() && !filename.startsWith(".") && !filename.startsWith(".com") &&
                    !filename.startsWith("media") && !filename.startsWith("Android") ) {
                return true;
            } else {
                // The index must be above 0, so a name whose only dot is its first character, such
                // as ".nomedia", is rejected, while ".x.mp3" passes with extension ".mp3".
                if (filename.lastIndexOf('.') > 0) {
                    String extension = filename.substring(filename.lastIndexOf('.'));
                    switch (extension) {
                        case ".mp3":
                        case ".png":
                        case ".jpeg":
                        case ".jpg":
                        case ".doc":
                        case ".docx":
                        case ".xlx":
                        case ".xlsx":
                        case ".pdf":
                        case ".txt":
                            return true;

                    }
                }
            }
            return false;
        }
    };

    private ArrayMap<String, StoreItem> scanDirectory(String path) {
        ArrayMap<String, StoreItem> tempStoreItemsList = new ArrayMap<>();
        // A root inside app data, a recycle bin or any dot-prefixed folder yields an empty map
        // without listing anything.
        if (rootPath.contains("/android/data/") || rootPath.contains("recyclebin") || rootPath.contains("/.")) {
            return tempStoreItemsList;
        }
        // Counts slashes by removing them and comparing lengths: "/storage/emulated/0" has 3 and
        // is scanned, while a root with 9 or more slashes returns empty.
        if (rootPath.length() - rootPath.replaceAll("/", "").length() > 8) {
            return tempStoreItemsList;
        }
        File directory = new File(path);
        File[] files = directory.listFiles(fileFilter);
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectory paths are lower-cased before recursing; the child's entries are
                    // merged in, and a repeated key keeps the later item.
                    tempStoreItemsList.putAll(scanDirectory(file.getAbsolutePath().toLowerCase()));
                } else {
                    // Files directly inside a path containing "/whatsapp/" are not indexed, though
                    // its subfolders are still walked.
                    if (!path.toLowerCase().contains("/whatsapp/")) {
                        String filePath = file.getAbsoluteFile().toString();
                        Short type = FileCache.getFileType(filePath);
                        if (type == 4 || type == 5 || type == 6) {
                            StoreItem item = new StoreItem();
                            item.storeItemType = type;
                            // Only file types 4, 5 and 6 from FileCache are kept; the key is the
                            // lower-cased path with spaces encoded, so "/sdcard/My Song.mp3"
                            // becomes "/sdcard/my%20song.mp3".
                            item.referencedStoreKey = filePath.toLowerCase().replaceAll(" ", "%20");
                            tempStoreItemsList.put(item.referencedStoreKey, item);
                        }
                    }
                }
            }
        }
        return tempStoreItemsList;
    }

    /**
     * Merges both storage roots into one result, with sdcard1 entries overwriting internal ones on
     * equal keys, then reconciles it with the special items already held by the index.
     */
    public void scanStorage() {
        ArrayMap<String, StoreItem> result = new ArrayMap<>();
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        rootPath = internalPath;

        ArrayMap<String, StoreItem> internalMemory = scanDirectory(rootPath);
        rootPath = "/storage/sdcard1/";
        ArrayMap<String, StoreItem> externalMemory = scanDirectory(rootPath);

        if(internalMemory != null) {
            result.putAll(internalMemory);
        }
        if(externalMemory != null) {
            result.putAll(externalMemory);
        }

        // A second walk of the sdcard1 root; its keys, plus the old keys missing from result, form
        // the set removed from oldData below.
        ArrayMap<String, StoreItem> newExternalMemory = scanDirectory(rootPath);
        ArrayMap<String, StoreItem> oldData = App.actionManager.index.getSpecialItems();
        if(oldData != null){
            // drop previously indexed items that were not found again, then merge the new scan
            for (Map.Entry<String, StoreItem> entry : oldData.entrySet()){
                // Example: oldData {a,b}, result {b,c}: a is absent from result, so it joins
                // newExternalMemory; a (and any sdcard1 key) is removed from oldData, then result
                // is added, leaving {b,c}.
                StoreItem si = result.get(entry.getKey());
                if(si == null){
                    newExternalMemory.put(entry.getKey(), entry.getValue());
                }
            }

            for (Object storeItem : newExternalMemory.entrySet()) {
                Map.Entry<String, StoreItem> temporaryItem = (Map.Entry<String, StoreItem>) storeItem;
                oldData.remove(temporaryItem.getKey());
            }
            oldData.putAll(result);
            App.actionManager.index.setSpecialItems(oldData);

        }else{
            App.actionManager.index.setSpecialItems(result);
        }
    }

    /**
     * Performs the same two walks as scanStorage but only returns the merged map, leaving the
     * index untouched; it also overwrites rootPath.
     */
    public ArrayMap<String, StoreItem> getStorageItems() {
        ArrayMap<String, StoreItem> result = new ArrayMap<>();
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        rootPath = internalPath;
        ArrayMap<String, StoreItem> internalMemory = scanDirectory(rootPath);
        rootPath = "/storage/sdcard1/";
        ArrayMap<String, StoreItem> externalMemory = scanDirectory(rootPath);
        if(internalMemory != null) {
            result.putAll(internalMemory);
        }
        if(externalMemory != null) {
            result.putAll(externalMemory);
        }
        return result;
    }

    /**
     * Reads the contact list and adds contacts that are not yet in the store.
     */
    public void syncContacts() {
        ArrayMap<String, StoreItem> tempStoreItemsList = new ArrayMap<>();
        List<Pair<String, StoreItem>> contactList = new ArrayList<>();
        ArrayMap<String, String> phoneCache = new ArrayMap<>();
        Cursor phones = App.appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);
        String phoneNumber = "";
        String contactName = "";
        String contactId = "";
        String normalizedPhoneNumber;
        // Each row is one phone number of one contact; spaces are removed from the number and the
        // display name is lower-cased before comparison.
        while (phones.moveToNext()) {
            phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "");
            contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            contactName = contactName.toLowerCase();
            String rawContactUri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            // The id is the digits taken from the photo thumbnail URI, not a provider column.
            contactId = VoiceCommandTextHelper.extractDigits(rawContactUri);

            //filter numbers that can be mapped to contact which have already been processed, so there is no need for processing numbers with same contact more than once.
            //This also makes it easy to index aliases for single contact with mobile numbers.
            normalizedPhoneNumber = TextUtils.isEmpty(phoneNumber)?phoneNumber:VoiceCommandTextHelper.stripPhoneSeparators(phoneNumber);
            // phoneCache maps a normalized number to the names seen for it. Only the first row for
            // a number creates an item; a later row with another name, such as "bob" after "ann",
            // turns the cached value into "ann,bob".
            String othercontactName = phoneCache.get(normalizedPhoneNumber);
            if (othercontactName == null) {
                phoneCache.put(normalizedPhoneNumber, contactName);
                StoreItem temporaryItem = new StoreItem();
                //Extract images using contact id
                temporaryItem.id = contactId;
                temporaryItem.name = contactName;
                temporaryItem.mobileNumber = phoneNumber;
                contactList.add(new Pair(normalizedPhoneNumber, temporaryItem));
            } else {
                if (!othercontactName.equals(contactName)) {
                    contactName = othercontactName + "," + contactName;
                    phoneCache.put(normalizedPhoneNumber, contactName);
                }
                if(!TextUtils.isEmpty(contactId)) {
                    // For a repeated number, its contact id is appended to the existing item's
                    // comma-separated id list.
                    StoreItem temporaryItem = findItemByNumber(contactList, normalizedPhoneNumber);
                    if (temporaryItem != null) {
                        if (TextUtils.isEmpty(temporaryItem.id)) {
                            temporaryItem.id = contactId;
                        } else {
                            temporaryItem.id += "," + contactId;
                        }
                    }
                }
            }
        }
        //sort the list by number length, longest first
        Collections.sort(contactList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareByLength((Pair<String, StoreItem>)object1, (Pair<String, StoreItem>)object2);
            }

            public int compareByLength(Pair<String, StoreItem> num1, Pair<String, StoreItem> num2) {
                // Arguments are swapped so the order is descending: a 12-character number sorts
                // before a 7-character one, so longer numbers are looked up in the store first.
                return Integer.compare(num2.first.length(), num1.first.length());
            }
        });

        for (Pair<String, StoreItem> value : contactList) {
            StoreItem temporaryItem;
            temporaryItem = StoreManager.itemDatabase.findByKeyPart(value.first);
            if (temporaryItem == null) {
                // A number with a leading zero is retried without it, so "0555123" also matches a
                // stored key containing "555123".
                if (value.first.startsWith("0")) {
                    temporaryItem = StoreManager.itemDatabase.findByKeyPart(dropFirstChar(value.first));
                }
                if(temporaryItem == null) {
                        //add a new store item
                        String referencedStoreKey = value.second.name + "," + value.first;
                        StoreItem refStoreItem = value.second;
                        //look up names stored for the number without its country code prefix.
                        if (refStoreItem.mobileNumber.startsWith("+") && refStoreItem.mobileNumber.length() > 8) {
                            // Tries the number minus its first 3, 2, then 1 characters; for
                            // "+441234567890" that is "1234567890", "41234567890", "441234567890".
                            // The first cached name list containing this contact's name becomes
                            // extraNames.
                            for (int i = 3; i > 0; i--) {
                                String edited_mob = refStoreItem.mobileNumber.substring(i, refStoreItem.mobileNumber.length());
                                String othercontactName = phoneCache.get(edited_mob);
                                if (othercontactName != null && othercontactName.contains(refStoreItem.name)) {
                                    refStoreItem.extraNames = othercontactName;
                                    break;
                                }
                            }
                        }
                        addReferencedItem(tempStoreItemsList, value.second, referencedStoreKey);
                }else{
                    // Store already has this number: the contact id is appended unless the
                    // existing id string already contains it.
                    if (TextUtils.isEmpty(temporaryItem.id)) {
                        temporaryItem.id = value.second.id;
                    } else {
                        if(!temporaryItem.id.contains(value.second.id)){
                            temporaryItem.id += "," + value.second.id;
                        }
                    }
                }
            }else{
                //store item already existing. update id
                if (TextUtils.isEmpty(temporaryItem.id)) {
                    temporaryItem.id = value.second.id;
                } else {
                    if(!temporaryItem.id.contains(value.second.id)){
                        temporaryItem.id += "," + value.second.id;
                    }
                }
            }
        }
    }

    public void pruneContacts(){
        Cursor phones = App.appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);

        StoreManager store = App.getStore();

        boolean isUpdated = false;
        ArrayMap<String, Integer> phoneNumberMap = new ArrayMap<>();
        // Each number is stripped of separators and a leading zero, then recorded in
        // phoneNumberMap for the prune pass; a number missing from the store is added as a new
        // type-2 item.
        while (phones.moveToNext()) {
            String phone_num = VoiceCommandTextHelper.stripPhoneSeparators(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            String lookupNumber = "" + phone_num;
            if(lookupNumber.startsWith("0")){
                lookupNumber = dropFirstChar(lookupNumber);
            }
            phoneNumberMap.put(lookupNumber, 0);
            StoreItem item = StoreManager.itemDatabase.findByKeyPart(lookupNumber);
            String rawContactUri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            String contactId = VoiceCommandTextHelper.extractDigits(rawContactUri);

            if(item == null){
                //not existing
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                name = name.toLowerCase();
                StoreItem temporaryItem = new StoreItem();
                //Extract images using contact id
                temporaryItem.id = contactId;
                temporaryItem.mobileNumber = phone_num;
                temporaryItem.name = name;
                String referencedStoreKey = temporaryItem.name + "," + phone_num;
                temporaryItem.storeItemType = 2;
                temporaryItem.referencedStoreKey = referencedStoreKey;
                store.putItem(referencedStoreKey, temporaryItem);
                isUpdated = true;
            }else{
                if (TextUtils.isEmpty(item.id)) {
                    item.id = contactId;
                    isUpdated = true;
                } else {
                    if(!item.id.contains(contactId)){
                        item.id += "," + contactId;
                        isUpdated = true;
                    }
                }

            }
        }


        //pruning old contacts.
        List<String> obsoleteList = new ArrayList<>();
        // All type-2 items in the store are compared with the numbers recorded above.
        List<StoreItem> storeContacts = App.actionManager.search(null, (short) 2);
        for(StoreItem item : storeContacts){
            // Assumes keys of the form "name,number"; the number is the text after the last comma.
            String phoneNumber = item.referencedStoreKey.substring(item.referencedStoreKey.lastIndexOf(',') + 1);
            // Example: key "ann,05551234" yields "05551234", trimmed to "5551234", which matches a
            // device number "05551234" recorded as "5551234".
            if(phoneNumber.startsWith("0")){
                phoneNumber = dropFirstChar(phoneNumber);
            }
            if (phoneNumberMap.containsKey(phoneNumber)) {
                continue;
            }else{
                //There may be possibilities that phonenumber may have country or state code. hence applying 'contains' logic.
                boolean obsolete = true;
                // Kept if any device number contains the stored mobileNumber, such as a device
                // number with a country code around an older stored one.
                for (Map.Entry<String, Integer> entry : phoneNumberMap.entrySet()) {
                    if(entry.getKey().contains(item.mobileNumber)){
                        //This may be old number added with country code.
                        obsolete = false;
                        break;
                    }
                }
                if(obsolete) {
                    obsoleteList.add(item.referencedStoreKey);
                    isUpdated = true;
                }
            }
        }
        // Removal happens only after the whole comparison pass has finished.
        for(String obsoleteItem : obsoleteList){
            store.removeItem(obsoleteItem);
        }

        // The store is written to file only when an item was added, had its id changed or was
        // removed.
        if(isUpdated){
            App.getStore().saveToFile();
        }
    }

}
