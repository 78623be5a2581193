/*
 * Hashes a string with MD5 ten times in a row and returns the result as lowercase hexadecimal
 * text.
 */
package me.pritenia.jichusell.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class MD5Util {
	
	private final static int MD5count = 10;
	/**
	 * 将拿来进行md5加密的字符串进行MD5运算10次
	 * @param password 待加密的字符串
	 * @return 十六进制的MD5结果
	 */
	public static String MD5for10(String password){
		String rePwd = password;
		for(int i=0;i<MD5count;i++){
			// Each round hashes the previous round's 32-character hex text, not the raw digest
			// bytes, so every round's output is again 32 hex characters.
			rePwd = new String(Hex.encodeHex(DigestUtils.md5(rePwd)));
		}
		return rePwd;
	}
	
}
