/*
 * Keeps one named file in the app's private files directory: it saves and loads bitmaps, writes
 * and reads text, deletes the file and reports its age in minutes. Static helpers turn a file
 * name's extension into a short category code or a MIME type. The bitmap, delete and age methods
 * use the context passed to the constructor, while readFile and writeFile open the file through
 * App.appContext. Both sets of methods use the same name.
 */
package com.solrivan.interactivelauncher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.solrivan.interactivelauncher.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileCache {


    String fileName;
    Context context;


    public FileCache(String fileName, Context context) {
        this.context = context;
        this.fileName = fileName;
    }

	/**
	 * Only the text from the last dot on is compared, after lowercasing. For example "Song.MP3"
	 * gives ".mp3" and 4, "report.final.PDF" gives ".pdf" and 6, and a name with no dot gives 7.
	 */
	public static Short getFileType(String fileName) {
		fileName = fileName.toLowerCase();
		if (fileName.contains(".")) {

			String extn = fileName.substring(fileName.lastIndexOf("."), fileName.length());

			switch (extn) {
				case (".mp3"):
					return (short) 4;
				case (".jpg"):
				case (".jpeg"):
				case (".png"):
					return (short) 5;
				case (".pdf"):
				case (".txt"):
				case (".doc"):
				case (".docx"):
				case (".xlx"):
				case (".xlsx"):
					return (short) 6;
				default:
					return (short) 7;
			}
		}

		return (short) 7;

	}

	/**
	 * Image extensions return a wildcard image type and ".mp3" returns a fixed audio type. Any
	 * other extension loses its dot and is looked up in MimeTypeMap, so "notes.PDF" becomes a
	 * lookup of "pdf". An unknown extension, or an empty one, can come back as null.
	 */
	public static String getMimeType(String fileName) {
		fileName = fileName.toLowerCase();

		// A name without a dot is treated as having an empty extension.
		int dot = fileName.lastIndexOf(".");
		String extn = dot >= 0 ? fileName.substring(dot, fileName.length()) : "";

		switch (extn) {
			case (".jpg"):
			case (".png"):
			case (".jpeg"):
				return "image/*";
			case (".mp3"):
				return "audio/mpeg3";
			default:
				extn = extn.replace(".", "");
				return getMimeFromExtension(extn);
		}
	}

	public static String getMimeFromExtension(String extension) {
		final MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension(extension);

		return type;
	}


    /**
     * Returns 1 when the file is written or already present, and 0 when any exception is thrown
     * while writing. The quality argument has no effect on PNG output, which is lossless.
     */
    public int saveBitmap(Bitmap finalBitmap) {
        final File file = new File(context.getFilesDir(), this.fileName);
        try {

            // An existing file is kept as it is, so a new bitmap under the same name is only
            // stored after deleteFile has run.
            if (file.exists())
                return 1;
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public void deleteFile() {
        try {
            File file = new File(context.getFilesDir(), fileName);
            // The boolean result of delete is ignored, so a missing file is passed over without a
            // message.
            file.delete();
        } catch (Exception e) {
            App.logError("", e);
        }
    }


    public Bitmap loadBitmap() {
        BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
        bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null when the file is missing or cannot be decoded, and callers
        // receive that null.
        return BitmapFactory.decodeFile(this.context.getFilesDir() + "/" + this.fileName, bitmapFatoryOptions);
    }

    public String readFile() {
        if (App.isInitialized)
            writeFile("");
        String ret = "";
        try {
            InputStream inputStream = App.appContext.openFileInput(fileName);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line endings, so lines are joined with no separator: "a\nb" is
                // returned as "ab".
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            App.logError("Can not read file: ", e);
        }
        // A missing file or a read error leaves the result as the empty string.
        return ret;
    }

    /**
     * The file's age in minutes since it was last written, or 500 when it cannot be worked out.
     */
    public double getFileAge() {
        try {
            File f = new File(this.context.getFilesDir(), this.fileName);
            // For a missing file, lastModified is 0 and that value is passed on as it is. Only a
            // thrown error falls through to 500.
            return VoiceCommandTextHelper.minutesBetween(f.lastModified(), System.currentTimeMillis());
        } catch (Throwable e) {
        }
        return 500;
    }


    public void writeFile(String data) {
        OutputStreamWriter oStreamWriter = null;
        try {
            // Null or empty data writes nothing and leaves any existing file untouched. Otherwise
            // MODE_PRIVATE replaces the whole file with the new data.
            if (!TextUtils.isEmpty(data)) {
                oStreamWriter = new OutputStreamWriter(App.appContext.openFileOutput(fileName, Context.MODE_PRIVATE));
                oStreamWriter.write(data);
            }
        } catch (IOException e) {

        } catch (Exception e) {
            // IOExceptions are swallowed without logging, and only other exceptions reach the log.
            // The writer is closed in finally whichever path is taken.
            App.logError("FILE_API:WRITE_TO_FILE:", e);

        } finally {
            if (oStreamWriter != null)
                try {
                    oStreamWriter.close();
                } catch (Exception e) {
                    App.logError("FILE_API:WRITE_TO_FILE:", e);
                }
        }
    }

}
