package util;

import java.security.SecureRandom;

/** Makes member codes: random letters and digits with two fixed marks at fixed places. */
public class CodeGenerator {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static String generate(int length, char mark1, int index1, char mark2, int index2) {
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code.setCharAt(index1, mark1);
        code.setCharAt(index2, mark2);
        return code.toString();
    }
}
