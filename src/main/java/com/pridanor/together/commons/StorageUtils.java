/*
 * Holds file and locale helpers. Objects are stored with Java serialization, either in app-private
 * storage through the Context or, for one config string, in appRootDir + "config.cfg". Other
 * helpers create or delete files, pick a language code from the default locale, and build a sorted
 * country-name list from assets. Failures are printed and swallowed: read methods return null or a
 * partial list instead of throwing.
 */
package com.pridanor.together.commons;

import android.content.Context;

import com.pridanor.together.application.ToroApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class StorageUtils {

	public StorageUtils() {
		super();
	}

	/**
	 * Deserializes one object from an app-private file. It returns null for a missing file or any
	 * read error. If the stored object is itself null, it also calls createDeviceCfg and still
	 * returns null.
	 */
	public static Object readObjectFile(String filename, Context context) {
		Object obj = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(filename);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
			if (obj == null) {
				createDeviceCfg();
			}
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return obj;
	}

	/**
	 * Returns null on any failure, including a stored object that is not a String, whose cast
	 * error is caught by the Throwable clause. The path is appRootDir joined to "config.cfg" with
	 * no separator added, so appRootDir must end in one.
	 */
	public static String readConfigString() {
		String config = null;
		try {
			FileInputStream is = new FileInputStream(ToroApplication.appRootDir
					+ "config.cfg");
			ObjectInputStream ois = new ObjectInputStream(is);
			config = (String) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			config = null;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			config = null;
		} catch (IOException e) {
			e.printStackTrace();
			config = null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			config = null;
		} catch (Throwable e) {
		}
		return config;
	}

	/**
	 * Replaces the whole file with one serialized String; errors are only printed.
	 */
	public static void writeConfigString(String config) {
		try {
			FileOutputStream os = new FileOutputStream(
					ToroApplication.appRootDir + "config.cfg");
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(config);
			os.close();
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MODE_PRIVATE replaces any existing content. Write errors are only printed, so the caller
	 * cannot tell whether the save succeeded.
	 */
	public static void writeObjectFile(String fileName, Object obj,
			Context context) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			System.out.println("=============================ManinMenusActiivty保存userconst 完成");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * deleteOnExit only schedules deletion for VM exit. An existing file is therefore kept,
	 * createNewFile returns false, and the file is left as it is.
	 */
	public static void createDeviceCfg() {
		File file = new File(ToroApplication.appDataDir + "device.cfg");
		if (file.exists()) {
			file.deleteOnExit();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result of delete is ignored.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	

	/**
	 * Reads assets/countries.txt as UTF-8 and skips its first line. For "zh", it takes the second
	 * comma field and sorts with the Chinese collator; otherwise it takes the first field and
	 * sorts in plain String order. For example, a line "A,B" gives "B" under zh and "A" otherwise.
	 * An exception, such as a line with no comma in zh mode, ends reading and returns the entries
	 * gathered so far, unsorted.
	 */
	public static ArrayList<String> loadCountryList(Context context) 
	{
		ArrayList<String> countryList = new ArrayList<String>();
        String language = StorageUtils.getLanguageCode();
        String line;

        try 
        {
        	// 将本地国家数据放到内存里
            InputStream inputStream = context.getAssets().open("countries.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            
            // 跳过第一行
            br.readLine();
            // 判断系统语言(只判断是不是中文)
            if (language != null && language.trim().equals("zh")) 
            {
                while ((line = br.readLine()) != null) 
                {
                    countryList.add(line.split(",")[1]);
                }
                Collections.sort(countryList, new CollatorComparator());

            } 
            else 
            {
                while ((line = br.readLine()) != null) 
                {
                    countryList.add(line.split(",")[0]);
                }
                Collections.sort(countryList);
            }
            
            br.close();
            inputStream.close();
        } 
        catch (Exception e) 
        {

		}
        
        return (countryList);
	}
	
	
	/**
	 * Returns the default locale's language code. Portuguese with country BR or PT becomes "pt-BR"
	 * or "pt-PT"; other Portuguese countries keep plain "pt".
	 */
	public static String getLanguageCode()
	{
		String language;
		Locale locale;
		String country;
		
		locale = Locale.getDefault();
		language = locale.getLanguage();
		country = locale.getCountry().toLowerCase();
		
        if ("zh".equals(language)) 		// 中文
        {  
        	language = "zh";
        } 
        else if ("pt".equals(language)) // 葡萄牙语 
        {  
        	if ("br".equals(country)) 
        	{
        		language = "pt-BR";
        	} 
        	else if ("pt".equals(country)) 
        	{
        		language = "pt-PT";
        	}
        }
        
        return (language);
	}
	
	// 比较字符串值大小
	public static class CollatorComparator implements Comparator {
		Collator collator = Collator.getInstance(Locale.CHINA);

		public int compareNames(String name1, String name2) {
			// Collapses the collator's result to -1, 0 or 1.
			return collator.compare(name1, name2) > 0 ? 1 : collator.compare(
					name1, name2) < 0 ? -1 : 0;
		}

		@Override
		public int compare(Object o1, Object o2) {
			// Raw Comparator, so a non-String element throws ClassCastException here.
			String name1 = (String) o1;
			String name2 = (String) o2;
			return compareNames(name1, name2);
		}
	}
}
