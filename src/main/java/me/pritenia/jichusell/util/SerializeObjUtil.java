/*
 * Saves a Serializable object as Base64 text under a caller-chosen key in the private "OBJ"
 * SharedPreferences file, and reads it back. writeUserInfo and readUserInfo must be given the same
 * key, and the stored class must still deserialize for a read to succeed. Neither method throws:
 * failures are printed, and a read then returns null.
 */
package me.pritenia.jichusell.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 序列化并保存user到本地
 */
public class SerializeObjUtil {
	/**
	 * Every key written by this class lives in this one preferences file.
	 */
	private static final String objTag = "OBJ";
	/**
	 * 将对象序列化后以Base64保存到SharedPreferences中
	 * @param context
	 * @param name 保存的键
	 * @param obj 要保存的对象，为null时保存空字符串
	 */
	public static void writeUserInfo(Context context,String name, Serializable obj) {
		try {
			
			SharedPreferences preferences = context.getSharedPreferences(
					objTag, context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Objects are turned into bytes by Java serialization into the in-memory stream, and
			// those bytes are then stored as Base64 text.
			if(obj != null){
				// 然后将得到的字符数据装载到ObjectOutputStream
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);

				// 将序列化得到的byte数组转换为Base64字符串
				String nameBase64 = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);
				editor.putString(name, nameBase64);
			}else{
				// An empty string marks a null object, and readUserInfo treats it like a missing
				// key, so both read back as null.
				editor.putString(name, "");
			}
			
			// commit writes to storage before returning, so a read right after sees the new value.
			editor.commit();
		} catch (Exception e) {
			// Any exception before commit, such as a field that cannot be serialized, leaves the
			// old stored value unchanged.
			e.printStackTrace();
			System.out.println("用户数据保存失败");
		}
	}

	/**
	 * 从SharedPreferences读取并反序列化对象
	 * @param name 保存的键
	 * @param context
	 * @return 读取到的对象，没有或失败时为null
	 */
	public static Object readUserInfo(String name,Context context) {
		Object obj = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					objTag, context.MODE_PRIVATE);
			// A missing key defaults to "", which skips decoding and returns null.
			String readObjStr = preferences.getString(name, "");
			
			if(!TextUtils.isEmpty(readObjStr)){
				byte[] bytes = Base64.decode(readObjStr, Base64.DEFAULT);

				ByteArrayInputStream byin = new ByteArrayInputStream(bytes);
				ObjectInputStream in = new ObjectInputStream(byin);
				// The caller must cast the result. A Base64, stream or class error is caught below
				// and yields null.
				obj = in.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

}
