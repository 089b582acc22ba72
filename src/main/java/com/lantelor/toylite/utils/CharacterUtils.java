/*
 * Builds random strings of the given length from uppercase letters, lowercase letters and digits,
 * choosing the kind of each character with equal chance.
 */
package com.lantelor.toylite.utils;

import java.util.Random;

/**
 * 字符工具类
 */

public class CharacterUtils {
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(3);
            switch (number) {
                case 0:
                    // Math.round of a value in 0 to 25 gives 0 to 25, so the codes run from 65 to
                    // 90 ('A' to 'Z'); 'A' and 'Z' are half as likely as the other letters.
                    sb.append(String.valueOf((char) (65 + Math.round(Math.random() * 25))));
                    break;
                case 1:
                    sb.append(String.valueOf((char) (97 + Math.round(Math.random() * 25))));
                    break;
                case 2:
                    Random r = new Random();
                    sb.append(String.valueOf(r.nextInt(10)));
                    break;
            }
        }
        return sb.toString();
    }
}
