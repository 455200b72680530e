/*
 * Turns text into a hex string by reading its bytes as one big integer and XOR-ing that integer
 * with a fixed decimal seed, and decrypt reverses this. Null or empty input yields an empty string
 * in both directions. decrypt also returns an empty string when the hex cannot be parsed.
 */
package com.melvolia.southmoney.utils;

import java.math.BigInteger;

public class EncryptUtils {

    private static final String SEED = "0933910847463829232312312";
    //密文混淆字段

    private static final int RADIX = 16;
    //密文为16进制

    public static String encrypt(String raw){
        //加密函数

        String s;
        if(raw == null){
            //空异常
            s = "";
        }else if(raw.length() == 0){
            //空异常
            s = "";
        }else{

            // The bytes use the platform default charset and are read as a big-endian signed
            // integer; decrypt builds its string with the same default, so both ends must share
            // that charset.
            BigInteger bi_passwd = new BigInteger(raw.getBytes());
            //明文

            BigInteger bi_r0 = new BigInteger(SEED);
            //密文混淆字段

            BigInteger bi_r1 = bi_r0.xor(bi_passwd);
            //密文

            s = bi_r1.toString(RADIX);
            //密文转十六进制
        }

        return s;
    }

    public static String decrypt(String raw){
        //解密函数
        //return plain text
        String s;
        if(raw == null){
            //空异常
            s = "";
        }else if(raw.length() == 0){
            //空异常
            s = "";
        }else{

            BigInteger bi_confuse = new BigInteger(SEED);
            //密文混淆字段

            try {
                // XOR with the same seed undoes itself, so parsing the hex back and XOR-ing again
                // restores the original integer.
                BigInteger bi_r1 = new BigInteger(raw, RADIX);
                BigInteger bi_r0 = bi_r1.xor(bi_confuse);
                s = new String(bi_r0.toByteArray());
            }catch (Exception e){
                // 密文被改变，或其他错误
                s = "";
            }

        }
        return s;
    }
}
