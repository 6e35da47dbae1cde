package com.welrenex.molpaysdk.presenter;

/**
 * The Luhn check digit test of card numbers.
 */
public class Luhn {

    /** True when the number is all digits and its Luhn sum is a multiple of 10. */
    public static boolean Check(String number) {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
