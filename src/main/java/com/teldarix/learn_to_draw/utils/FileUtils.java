/*
 * Static file helpers. saveBitmap writes a PNG. readObject and writeObject store and restore
 * Java-serialized objects by path. saveImage copies a saved file into the shared Pictures folder
 * under the same name and can ask GalleryUpdater to have the media scanner index the copy. Each
 * helper catches its errors, prints them and carries on, so the only failure a caller sees is
 * readObject's null.
 */
package com.teldarix.learn_to_draw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void saveBitmap(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file can't be read.
     */
    public static Object readObject(String path) {
        try {
            // Any exception gives null: a missing file, a bad stream or an unknown class.
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeObject(Object object, String path) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(object);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a work into the device's pictures folder; with notify, the media scanner is told.
     */
    public static void saveImage(Context context, String path, boolean notify) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Only the file name is kept, so a picture of the same name already in that folder is
        // overwritten.
        File target = new File(dir, new File(path).getName());
        try {
            InputStream in = new FileInputStream(path);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy returns here, so the scanner is never told about a file that wasn't
            // written.
            return;
        }
        if (notify) {
            GalleryUpdater.getInstance().scanFile(context, target.getAbsolutePath());
        }
    }
}
