/*
 * Stores serializable objects and raw bytes as files in one directory, one file per key, with an
 * optional expiry header in front of the data. DiskCache handles put, get and remove, CacheCodec
 * builds and reads the header, and FileStore keeps running totals of file count and bytes plus a
 * last-access map used to evict the least recently used file when a limit would be passed.
 * Instances are shared per directory and process through a static map. Expired entries are deleted
 * only when a read finds them.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 用于缓存各种可序列化的Java对象。
 * 所有生成的缓存文件都放在指定的缓存目录下，过期的缓存在读取时删除。
 */
public class DiskCache {

    /**
     * Keyed by absolute directory path plus the process id, so each process gets its own instance
     * per directory; the map is a plain HashMap with no locking.
     */
    private static Map<String, DiskCache> instances = new HashMap<String, DiskCache>();

    private FileStore store;

    public static DiskCache openInDir(Context context, String cacheDir) {
        File dir = new File(context.getCacheDir(), cacheDir);
        // 50,000,000 bytes of total size, and in effect no limit on the file count.
        return openInstance(dir, 50000000L, Integer.MAX_VALUE);
    }

    public static DiskCache openInstance(File dir, long maxSize, int maxCount) {
        // A File concatenated with a string gives its path, so getAbsoluteFile() here yields the
        // same key text as getAbsolutePath() in the put below.
        DiskCache instance = instances.get(dir.getAbsoluteFile() + pidSuffix());
        if (instance == null) {
            try {
                instance = new DiskCache(dir, maxSize, maxCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the constructor threw, null is stored and returned; a later call with the same
            // directory gets null from the map and tries to construct again.
            instances.put(dir.getAbsolutePath() + pidSuffix(), instance);
        }
        return instance;
    }

    private static String pidSuffix() {
        return "_" + android.os.Process.myPid();
    }

    private DiskCache(File dir, long maxSize, int maxCount) {
        if (dir.exists() || dir.mkdirs()) {
            this.store = new FileStore(dir, maxSize, maxCount);
        } else {
            throw new RuntimeException("can't make dirs in " + dir.getAbsolutePath());
        }
    }

    /**
     * Uses Java object serialization; an expiryInSeconds of -1 stores the bytes without a header,
     * and any other value adds one. Returns the serialized length, or -1 when value is null or
     * serializing or storing throws.
     */
    public int putObject(String key, Serializable value, int expiryInSeconds) {
        int length = -1;
        if (value != null) {
            ByteArrayOutputStream bos = null;
            ObjectOutputStream oos =null;
            try {
                bos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(bos);
                oos.writeObject(value);
                byte[] data = bos.toByteArray();

                if (expiryInSeconds != -1) {
                    putBytesWithExpiry(key, data, expiryInSeconds);
                } else {
                    putBytes(key, data);
                }
                length = data.length;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return length;
    }

    public void clear() {
        store.clearAll();
    }

    /**
     * Header layout: write time in milliseconds padded with leading zeros to 13 digits, a '-', the
     * expiry in seconds as decimal text, then one space, followed by the payload.
     */
    private static class CacheCodec {

        private static int indexOf(byte[] data, char ch) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == ch) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Like Arrays.copyOfRange: if to runs past the end of original, the extra bytes in the
         * copy stay zero.
         */
        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0,
                    Math.min(original.length - from, newLength));
            return copy;
        }

        /**
         * For an expiry of 60 the header is the 13 digits followed by "-60 ", 17 bytes in all.
         */
        private static String makeHeader(int expiryInSeconds) {
            String timeStamp = System.currentTimeMillis() + "";
            while (timeStamp.length() < 13) //补 0
                timeStamp = "0" + timeStamp;
            return timeStamp + '-' + expiryInSeconds + " ";
        }

        private static byte[] wrapWithHeader(int expiryInSeconds, byte[] data) {
            byte[] expiry = makeHeader(expiryInSeconds).getBytes();
            byte[] newData= new byte[expiry.length + data.length];
            System.arraycopy(expiry, 0, newData, 0, expiry.length);
            System.arraycopy(data, 0, newData, expiry.length, data.length);
            return newData;
        }

        /**
         * Expired once the current time passes write time plus expiry times 1000; with 60 seconds,
         * an entry written at time T reads as live until T + 60000 ms. Data without a valid header
         * never expires.
         */
        private static boolean isExpired(byte[] dataWithHeader) {
            String[] headers = parseHeader(dataWithHeader);
            if (headers != null && headers.length == 2) {
                String timeStamp = headers[0];
                while (timeStamp.startsWith("0")) {//去掉字符串开头的0
                    timeStamp = timeStamp.substring(1, timeStamp.length());
                }
                long timestamp = Long.valueOf(timeStamp);
                long expiry = Long.valueOf(headers[1]);
                return System.currentTimeMillis() > timestamp + expiry * 1000;
            }
            return false;
        }

        private static byte[] stripHeader(byte[] dataWithHeader) {
            if (hasHeader(dataWithHeader)) {
                // The first space ends the header, so the payload starts one byte after it.
                int firstSpaceAt = indexOf(dataWithHeader, ' ');
                return copyRange(dataWithHeader, firstSpaceAt + 1, dataWithHeader.length);
            }
           return dataWithHeader;
        }

        /**
         * Requires more than 15 bytes, a '-' at index 13 and a first space after index 14, so at
         * least one expiry digit sits between the dash and the space.
         */
        private static boolean hasHeader(byte[] dataWithHeader) {
            return ! (dataWithHeader == null
                    || dataWithHeader.length <= 15
                    || dataWithHeader[13] != '-'
                    || indexOf(dataWithHeader, ' ') <= 14);
        }

        private static String[] parseHeader(byte[] dataWithHeader) {
            if (hasHeader(dataWithHeader)) {
                byte[] timestampBytes = copyRange(dataWithHeader, 0, 13);
                String timestamp = new String(timestampBytes);
                byte[] expiryBytes = copyRange(dataWithHeader, 14, indexOf(dataWithHeader, ' '));
                String expiry = new String(expiryBytes);
                return new String[] { timestamp, expiry };
            } else {
                return null;
            }
        }
    }

    /**
     * 根据key值存储
     */
    public void putBytes(String key, byte[] value) {
        // Deleting first lets deleteKey subtract the old file's size and count before
        // recordNewFile adds the new file, so an overwrite is not counted twice.
        File file = store.fileFor(key);
        store.deleteKey(key);
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(file);
                fos.write(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if(fos!=null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is counted even if opening or writing threw.
            store.recordNewFile(file);
        }
    }

    /**
     * 存储过期
     */
    public void putBytesWithExpiry(String key, byte[] value, int expiryInSeconds) {
        putBytes(key, CacheCodec.wrapWithHeader(expiryInSeconds, value));
    }

    /**
     * 根据key获取数据
     */
    public byte[] getBytes2(String key) {
        // Returns the payload with any header removed, or null when the file is missing, expired
        // or unreadable; touchFile first marks the file as just used so eviction treats it as most
        // recent.
        byte[] data = null;
        RandomAccessFile file = null;
        try {
            try {
                File cachedFile = store.touchFile(key);
                if(cachedFile.exists()) {
                    file = new RandomAccessFile(cachedFile, "r");
                    // The whole file is read into one array, so its size must fit in an int.
                    byte[] rawData = new byte[(int) file.length()];
                    file.read(rawData);
                    //过期，删除
                    if (!CacheCodec.isExpired(rawData)) {
                        // 没过期，跳过头部标识，返回真实数据
                        data = CacheCodec.stripHeader(rawData);
                    } else {
                        // Closed before remove so the file is not held open while it is deleted;
                        // the finally block closes it again.
                        if (file != null) {
                            try {
                                file.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        remove(key);
                        data = null;
                    }
                    return data;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if(file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * 获取缓存的实例
     */
    public Object getObject(String key) {
        // Returns null when there is no live entry or deserialization fails.
        Object value = null;
        byte[] data = getBytes2(key);
        if (data != null) {
            ByteArrayInputStream bis = null;
            ObjectInputStream ois = null;
            try {
                bis = new ByteArrayInputStream(data);
                ois = new ObjectInputStream(bis);
                value = ois.readObject();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return value;
    }

    /**
     * 移除key指定的缓存文件
     */
    public boolean remove(String key) {
        return store.deleteKey(key);
    }

    public class FileStore {

        private final long 				maxSize;
        private final int 				maxCount;
        private final AtomicLong 		totalSize;
        private final AtomicInteger 	fileCount;
        /**
         * File to last access time in milliseconds; evictOldest picks the smallest value.
         */
        private final Map<File, Long> 		accessTimes =
                Collections.synchronizedMap(new HashMap<File, Long>());

        protected File 					directory;

        private FileStore(File directory, long maxSize, int maxCount) {
            this.directory 	= directory;
            this.maxSize 	= maxSize;
            this.maxCount 	= maxCount;
            this.totalSize 	= new AtomicLong();
            this.fileCount 	= new AtomicInteger();
            // Counting runs on a background thread, so the totals start at zero and are
            // overwritten when the scan finishes, including any changes made meanwhile.
            scanDirectory();
        }

        /**
         * 在key指定的缓存文件上，更新当前时间为最后修改时间
         */
        private File touchFile(String key) {
            File file = fileFor(key);
            if (file.exists()) {
                Long lastUpdateInMills = System.currentTimeMillis();
                file.setLastModified(lastUpdateInMills);
                accessTimes.put(file, lastUpdateInMills);
            }
            return file;
        }

        /**
         * 遍历缓存文件夹，对文件个数和总空间进行总计
         */
        private void scanDirectory() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = directory.listFiles();
                    if (files != null) {
                        int count = 0;
                        int size = 0;
                        for (File file : files) {
                            size += fileSize(file);
                            count += 1;
                            accessTimes.put(file, file.lastModified());
                        }
                        totalSize.set(size);
                        fileCount.set(count);
                    }
                }
            }
            ).start();
        }

        private void recordNewFile(File newFile) {
            int curFileCount = fileCount.get();
            // Before the new file is counted, least recently used files are evicted until one more
            // fits under maxCount, each eviction lowering both totals.
            while (curFileCount + 1 > maxCount) {
                long freedSpace = evictOldest();
                totalSize.addAndGet(-freedSpace);
                curFileCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);

            long newFileSize = fileSize(newFile);
            long curTotalSize = totalSize.get();
            // Then evicts until the new file's size fits under maxSize or nothing is left to
            // evict; the new file is put into accessTimes only after these loops.
            while (curTotalSize + newFileSize > maxSize && !accessTimes.isEmpty()) {
                long freedSpace = evictOldest();
                curTotalSize = totalSize.addAndGet(-freedSpace);
            }
            totalSize.addAndGet(newFileSize);
            Long lastUpdateInMills = System.currentTimeMillis();
            newFile.setLastModified(lastUpdateInMills);
            accessTimes.put(newFile, lastUpdateInMills);
        }

        private long fileSize(File file) {
            return file.length();
        }

        private File fileFor(String key) {
            // Files are named by key.hashCode() in decimal, so keys with equal hash codes share
            // one file.
            return new File(directory, key.hashCode() + "");
        }


        private void clearAll() {
            accessTimes.clear();
            totalSize.set(0);
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }

        private long evictOldest() {
            long freedSpace = 0;
            if (accessTimes.isEmpty()) {
                return freedSpace;
            }

            File fileToEvict = null;
            Long oldestTime = null;
            Set<Map.Entry<File, Long>> entries = accessTimes.entrySet();
            // A synchronizedMap must be locked by hand while its entry set is iterated; the search
            // is linear in the number of tracked files.
            synchronized (accessTimes) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (fileToEvict == null) {
                        fileToEvict = entry.getKey();
                        oldestTime = entry.getValue();
                    } else {
                        Long lastAccessTime = entry.getValue();
                        if (lastAccessTime < oldestTime) {
                            fileToEvict = entry.getKey();
                            oldestTime = lastAccessTime;
                        }
                    }
                }
            }
            // Size is read before delete, since a deleted file reports length 0; the entry stays
            // in accessTimes if delete fails.
            freedSpace = fileSize(fileToEvict);
            if (fileToEvict.delete()) {
                accessTimes.remove(fileToEvict);
            }

            return freedSpace;
        }

        private boolean deleteKey(String key) {
            File file = fileFor(key);
            // Read before delete; a missing file reports 0 and fails to delete, so it changes no
            // totals.
            long size = fileSize(file);
            boolean deleted = file.delete();
            if (deleted) {
                totalSize.addAndGet(-size);
                fileCount.addAndGet(-1);
            }
            accessTimes.remove(file);
            return deleted;
        }
    }
}
