/*
 * Small working replacement of the unserved RxCache library (io.rx_cache2): the records RxCache
 * keeps. One record per (provider, key, group), held in memory and, when its data is
 * Serializable, in a file under <cache directory>/<provider>/<key>/<group> so it outlives the
 * process. Eviction removes both.
 */
package io.rx_cache2.internal;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class RecordStore {
    private static final String TAG = "RxCache";
    private static final String VERSION_FILE = "rxcache_scheme_version";
    private static final String RECORD_SUFFIX = ".record";

    private final File directory;
    private final Map<String, Object> memory = new ConcurrentHashMap<>();

    RecordStore(File directory) {
        this.directory = directory;
    }

    synchronized Object get(String provider, String key, String group) {
        File file = recordFile(provider, key, group);
        String id = file.getPath();
        Object data = memory.get(id);
        if (data != null) {
            return data;
        }
        data = read(file);
        if (data != null) {
            memory.put(id, data);
        }
        return data;
    }

    synchronized void put(String provider, String key, String group, Object data) {
        if (data == null) {
            return;
        }
        File file = recordFile(provider, key, group);
        memory.put(file.getPath(), data);
        // Only Serializable data reaches disk in this stub, so any other record is lost when the
        // process ends. RxCache itself saves every record as JSON through the Jolyglot instance it
        // is built with, so the data need not be Serializable.
        if (data instanceof Serializable) {
            write(file, data);
        }
    }

    /** Drops the provider's records; a null key means every key, a null group every group of key. */
    synchronized void evict(String provider, String key, String group) {
        File target = new File(directory, provider);
        if (key != null) {
            target = new File(target, hash(key));
            if (group != null) {
                target = new File(target, hash(group) + RECORD_SUFFIX);
            }
        }
        String prefix = target.getPath();
        for (Iterator<String> it = memory.keySet().iterator(); it.hasNext(); ) {
            String id = it.next();
            if (id.equals(prefix) || id.startsWith(prefix + File.separator)) {
                it.remove();
            }
        }
        delete(target);
    }

    synchronized int readSchemeVersion() {
        File file = new File(directory, VERSION_FILE);
        if (!file.isFile()) {
            return 0;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return in.readInt();
        } catch (IOException e) {
            return 0;
        }
    }

    synchronized void writeSchemeVersion(int version) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(directory, VERSION_FILE)))) {
            out.writeInt(version);
        } catch (IOException e) {
            Log.w(TAG, "cannot save the cache scheme version", e);
        }
    }

    /** Drops every record whose data is of one of the named classes. */
    synchronized void evictDataOfClasses(Set<String> classNames) {
        if (classNames.isEmpty()) {
            return;
        }
        for (Iterator<Map.Entry<String, Object>> it = memory.entrySet().iterator(); it.hasNext(); ) {
            if (classNames.contains(it.next().getValue().getClass().getName())) {
                it.remove();
            }
        }
        evictFilesOfClasses(directory, classNames);
    }

    private void evictFilesOfClasses(File dir, Set<String> classNames) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                evictFilesOfClasses(child, classNames);
            } else if (child.getName().endsWith(RECORD_SUFFIX) && classNames.contains(readClassName(child))) {
                delete(child);
            }
        }
    }

    /** Provider names are Java method names, so they are safe as directory names. */
    private File recordFile(String provider, String key, String group) {
        return new File(new File(new File(directory, provider), hash(key)), hash(group) + RECORD_SUFFIX);
    }

    private static Object read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            in.readUTF();
            // The saved time is read and skipped, so a record here never expires. RxCache instead
            // lets a provider's @LifeCache set how long a record stays valid.
            in.readLong();
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "dropping unreadable record " + file, e);
            delete(file);
            return null;
        }
    }

    private static String readClassName(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return in.readUTF();
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File file, Object data) {
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            Log.w(TAG, "cannot create " + parent + "; the record stays in memory only");
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeUTF(data.getClass().getName());
            out.writeLong(System.currentTimeMillis());
            out.writeObject(data);
        } catch (IOException e) {
            Log.w(TAG, "cannot save record " + file + "; it stays in memory only", e);
            delete(file);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "cannot delete " + file);
        }
    }

    private static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is missing", e);
        }
    }
}
