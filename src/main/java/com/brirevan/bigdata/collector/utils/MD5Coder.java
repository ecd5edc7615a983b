/*
 * Hashes bytes with MD5 and prints the digest as a number in a chosen radix, 36 by default.
 */
package com.brirevan.bigdata.collector.utils;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * description：MD5加密工具
 * 注意：请不要随意修改代码，会导致云端无法正常解析数据
 */
public class MD5Coder {
  private static final String KEY_MD5 = "MD5";
  private static final String TAG = "MD5Coder";
  private int RADIX = 36;

  public MD5Coder(){
  }

  public MD5Coder(int radix){
    RADIX = radix;
  }

  private byte[] getMD5(byte[] data) {
    byte[] bytes = null;
    try {
      MessageDigest messageDigest = MessageDigest.getInstance(KEY_MD5);
      messageDigest.update(data);
      bytes = messageDigest.digest();
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG,""+e);
    }
    return bytes;
  }

  public String encode(byte[] data) throws Exception{
    byte[] md5 = getMD5(data);
    // The 16-byte digest is read as a signed two's-complement number, so a first byte of 0x80 or
    // more gives a negative value that abs() flips, and the output then differs from a plain hex
    // digest.
    BigInteger md5BigInt =  new BigInteger(md5);
    return md5BigInt.abs().toString(RADIX);
  }
}
