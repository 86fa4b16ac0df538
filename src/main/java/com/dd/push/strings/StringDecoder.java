/*
 * Holds a table of string constants, each built when the class initializes by passing an encoded
 * literal through decode. decode shifts every character of its input down by an entry of the
 * shared int array key, cycling through the array by position. Static initializers run in
 * declaration order, so key is set before the first constant is computed. Each constant is
 * computed once. Later changes to key affect only later calls to decode, not the stored fields.
 */
package com.dd.push.strings;

/**
 * 保存经过解码的字符串常量
 */
public class StringDecoder {

    /**
     * The shift table that decode reads on every call. It is public, static and not final, so any
     * class can replace it. A replacement changes only decode calls made afterwards, not the
     * constants below. It has to stay declared above the constants. If it were moved below them,
     * each decode run during initialization would see key as null, the lookup would throw inside
     * decode's try block, and a non-empty input would come out as an empty string.
     */
    public static int[] key = {};

    /**
     * These fields are not compile-time constants because their initializers call a method, so
     * other classes do not inline them. The first outside read of any one of them initializes the
     * class, which runs every decode call below in declaration order.
     */
    public static final String decodedText1 = decode("");
    public static final String decodedText2 = decode("");
    public static final String decodedText3 = decode("");
    public static final String decodedText4 = decode("");
    public static final String decodedText5 = decode("");
    public static final String decodedText6 = decode("");
    public static final String decodedText7 = decode("");
    public static final String decodedText8 = decode("");
    public static final String decodedText9 = decode("");
    public static final String decodedText10 = decode("");

    /**
     * Same pattern as the first group: each field's literal is decoded once, at class
     * initialization, against key as it stands at that moment.
     */
    public static final String decodedText11 = decode("");
    public static final String decodedText12 = decode("");
    public static final String decodedText13 = decode("");
    public static final String decodedText14 = decode("");
    public static final String decodedText15 = decode("");
    public static final String decodedText16 = decode("");
    public static final String decodedText17 = decode("");
    public static final String decodedText18 = decode("");
    public static final String decodedText19 = decode("");
    public static final String decodedText20 = decode("");

    public static final String decodedText21 = decode("");
    public static final String decodedText22 = decode("");
    public static final String decodedText23 = decode("");
    public static final String decodedText24 = decode("");
    public static final String decodedText25 = decode("");
    public static final String decodedText26 = decode("");
    public static final String decodedText27 = decode("");
    public static final String decodedText28 = decode("");
    public static final String decodedText29 = decode("");
    public static final String decodedText30 = decode("");

    public static final String decodedText31 = decode("");
    public static final String decodedText32 = decode("");
    public static final String decodedText33 = decode("");
    public static final String decodedText34 = decode("");
    public static final String decodedText35 = decode("");
    public static final String decodedText36 = decode("");
    public static final String decodedText37 = decode("");
    public static final String decodedText38 = decode("");
    public static final String decodedText39 = decode("");
    public static final String decodedText40 = decode("");

    public static final String decodedText41 = decode("");
    public static final String decodedText42 = decode("");
    public static final String decodedText43 = decode("");
    public static final String decodedText44 = decode("");
    public static final String decodedText45 = decode("");
    public static final String decodedText46 = decode("");
    public static final String decodedText47 = decode("");
    public static final String decodedText48 = decode("");
    public static final String decodedText49 = decode("");
    public static final String decodedText50 = decode("");

    public static final String decodedText51 = decode("");
    public static final String decodedText52 = decode("");
    public static final String decodedText53 = decode("");
    public static final String decodedText54 = decode("");
    public static final String decodedText55 = decode("");
    public static final String decodedText56 = decode("");
    public static final String decodedText57 = decode("");
    public static final String decodedText58 = decode("");
    public static final String decodedText59 = decode("");
    public static final String decodedText60 = decode("");

    public static final String decodedText61 = decode("");
    public static final String decodedText62 = decode("");
    public static final String decodedText63 = decode("");
    public static final String decodedText64 = decode("");
    public static final String decodedText65 = decode("");
    public static final String decodedText66 = decode("");
    public static final String decodedText67 = decode("");
    public static final String decodedText68 = decode("");
    public static final String decodedText69 = decode("");
    public static final String decodedText70 = decode("");

    public static final String decodedText71 = decode("");
    public static final String decodedText72 = decode("");
    public static final String decodedText73 = decode("");
    public static final String decodedText74 = decode("");
    public static final String decodedText75 = decode("");
    public static final String decodedText76 = decode("");
    public static final String decodedText77 = decode("");
    public static final String decodedText78 = decode("");
    public static final String decodedText79 = decode("");
    public static final String decodedText80 = decode("");

    public static final String decodedText81 = decode("");
    public static final String decodedText82 = decode("");
    public static final String decodedText83 = decode("");
    public static final String decodedText84 = decode("");
    public static final String decodedText85 = decode("");
    public static final String decodedText86 = decode("");
    public static final String decodedText87 = decode("");
    public static final String decodedText88 = decode("");
    public static final String decodedText89 = decode("");
    public static final String decodedText90 = decode("");

    public static final String decodedText91 = decode("");
    public static final String decodedText92 = decode("");
    public static final String decodedText93 = decode("");
    public static final String decodedText94 = decode("");
    public static final String decodedText95 = decode("");
    public static final String decodedText96 = decode("");
    public static final String decodedText97 = decode("");
    public static final String decodedText98 = decode("");
    public static final String decodedText99 = decode("");
    public static final String decodedText100 = decode("");

    /**
     * Numbering continues without gaps. Code that refers to a constant by its number depends on
     * that number, so inserting a field in the middle would shift nothing, but renaming one would
     * break those references.
     */
    public static final String decodedText101 = decode("");
    public static final String decodedText102 = decode("");
    public static final String decodedText103 = decode("");
    public static final String decodedText104 = decode("");
    public static final String decodedText105 = decode("");
    public static final String decodedText106 = decode("");
    public static final String decodedText107 = decode("");
    public static final String decodedText108 = decode("");
    public static final String decodedText109 = decode("");
    public static final String decodedText110 = decode("");

    public static final String decodedText111 = decode("");
    public static final String decodedText112 = decode("");
    public static final String decodedText113 = decode("");
    public static final String decodedText114 = decode("");
    public static final String decodedText115 = decode("");
    public static final String decodedText116 = decode("");
    public static final String decodedText117 = decode("");
    public static final String decodedText118 = decode("");
    public static final String decodedText119 = decode("");
    public static final String decodedText120 = decode("");

    public static final String decodedText121 = decode("");
    public static final String decodedText122 = decode("");
    public static final String decodedText123 = decode("");
    public static final String decodedText124 = decode("");
    public static final String decodedText125 = decode("");
    public static final String decodedText126 = decode("");
    public static final String decodedText127 = decode("");
    public static final String decodedText128 = decode("");
    public static final String decodedText129 = decode("");
    public static final String decodedText130 = decode("");

    public static final String decodedText131 = decode("");
    public static final String decodedText132 = decode("");
    public static final String decodedText133 = decode("");
    public static final String decodedText134 = decode("");
    public static final String decodedText135 = decode("");
    public static final String decodedText136 = decode("");
    public static final String decodedText137 = decode("");
    public static final String decodedText138 = decode("");
    public static final String decodedText139 = decode("");
    public static final String decodedText140 = decode("");

    public static final String decodedText141 = decode("");
    public static final String decodedText142 = decode("");
    public static final String decodedText143 = decode("");
    public static final String decodedText144 = decode("");
    public static final String decodedText145 = decode("");
    public static final String decodedText146 = decode("");
    public static final String decodedText147 = decode("");
    public static final String decodedText148 = decode("");
    public static final String decodedText149 = decode("");
    public static final String decodedText150 = decode("");

    public static final String decodedText151 = decode("");
    public static final String decodedText152 = decode("");
    public static final String decodedText153 = decode("");
    public static final String decodedText154 = decode("");
    public static final String decodedText155 = decode("");
    public static final String decodedText156 = decode("");
    public static final String decodedText157 = decode("");
    public static final String decodedText158 = decode("");
    public static final String decodedText159 = decode("");
    public static final String decodedText160 = decode("");

    public static final String decodedText161 = decode("");
    public static final String decodedText162 = decode("");
    public static final String decodedText163 = decode("");
    public static final String decodedText164 = decode("");
    public static final String decodedText165 = decode("");
    public static final String decodedText166 = decode("");
    public static final String decodedText167 = decode("");
    public static final String decodedText168 = decode("");
    public static final String decodedText169 = decode("");
    public static final String decodedText170 = decode("");

    public static final String decodedText171 = decode("");
    public static final String decodedText172 = decode("");
    public static final String decodedText173 = decode("");
    public static final String decodedText174 = decode("");
    public static final String decodedText175 = decode("");
    public static final String decodedText176 = decode("");
    public static final String decodedText177 = decode("");
    public static final String decodedText178 = decode("");
    public static final String decodedText179 = decode("");
    public static final String decodedText180 = decode("");

    public static final String decodedText181 = decode("");
    public static final String decodedText182 = decode("");
    public static final String decodedText183 = decode("");
    public static final String decodedText184 = decode("");
    public static final String decodedText185 = decode("");
    public static final String decodedText186 = decode("");
    public static final String decodedText187 = decode("");
    public static final String decodedText188 = decode("");
    public static final String decodedText189 = decode("");
    public static final String decodedText190 = decode("");

    public static final String decodedText191 = decode("");
    public static final String decodedText192 = decode("");
    public static final String decodedText193 = decode("");
    public static final String decodedText194 = decode("");
    public static final String decodedText195 = decode("");
    public static final String decodedText196 = decode("");
    public static final String decodedText197 = decode("");
    public static final String decodedText198 = decode("");
    public static final String decodedText199 = decode("");
    public static final String decodedText200 = decode("");

    public static final String decodedText201 = decode("");
    public static final String decodedText202 = decode("");
    public static final String decodedText203 = decode("");
    public static final String decodedText204 = decode("");
    public static final String decodedText205 = decode("");
    public static final String decodedText206 = decode("");
    public static final String decodedText207 = decode("");
    public static final String decodedText208 = decode("");
    public static final String decodedText209 = decode("");
    public static final String decodedText210 = decode("");

    public static final String decodedText211 = decode("");
    public static final String decodedText212 = decode("");
    public static final String decodedText213 = decode("");
    public static final String decodedText214 = decode("");
    public static final String decodedText215 = decode("");
    public static final String decodedText216 = decode("");
    public static final String decodedText217 = decode("");
    public static final String decodedText218 = decode("");
    public static final String decodedText219 = decode("");
    public static final String decodedText220 = decode("");

    public static final String decodedText221 = decode("");
    public static final String decodedText222 = decode("");
    public static final String decodedText223 = decode("");
    public static final String decodedText224 = decode("");
    public static final String decodedText225 = decode("");
    public static final String decodedText226 = decode("");
    public static final String decodedText227 = decode("");
    public static final String decodedText228 = decode("");
    public static final String decodedText229 = decode("");
    public static final String decodedText230 = decode("");

    public static final String decodedText231 = decode("");
    public static final String decodedText232 = decode("");
    public static final String decodedText233 = decode("");
    public static final String decodedText234 = decode("");
    public static final String decodedText235 = decode("");
    public static final String decodedText236 = decode("");
    public static final String decodedText237 = decode("");
    public static final String decodedText238 = decode("");
    public static final String decodedText239 = decode("");
    public static final String decodedText240 = decode("");

    public static final String decodedText241 = decode("");
    public static final String decodedText242 = decode("");
    /**
     * This is the last constant. A new one goes after it, with a literal encoded as the inverse of
     * decode: each character plus the key entry at its index modulo the key length.
     */
    public static final String decodedText243 = decode("");

    /**
     * 对加密文本解码
     *
     * @param text 需要解码的内容
     * @return 解密之后的文本
     */
    public static String decode(String text) {
        // cur holds the value to return. It starts as a copy of the input and is replaced by the
        // decoded text once the loop below has finished or been cut short.
        StringBuilder cur = new StringBuilder(text);
        if (text != null) {
            // The input is split into UTF-16 code units, not code points. A character outside the
            // Basic Multilingual Plane is therefore shifted as two separate units, each by its own
            // key entry.
            char[] cs = cur.toString().toCharArray();
            // The output is collected separately from cur, so an exception partway through leaves
            // cur untouched until the assignment after the try block.
            StringBuilder decodedText = new StringBuilder();
            try {
                // Walks every character with its position, which selects the key entry. For
                // example, with key {3, 1} and input "dbf", 'd' minus 3 gives 'a', 'b' minus 1
                // gives 'a', and 'f' minus 3 gives 'c', producing "aac".
                for (int i = 0; i < cs.length; i++) {
                    char t = cs[i];
                    // The index wraps modulo the key length, so a key shorter than the text
                    // repeats. For example, with a key of length 3, position 5 uses key[2] and
                    // position 6 starts again at key[0].
                    int k = key[(i % key.length)];
                    // The compound assignment narrows the result back to char, so it wraps modulo
                    // 65536 instead of going negative. For example, 'A' (65) minus 70 becomes
                    // 65531. A negative key entry adds to the character instead of subtracting.
                    t -= k;
                    decodedText.append(t);
                }
            } catch (Exception e) {
                // Any exception in the loop is only printed. Execution then continues with
                // whatever characters were decoded before the failure, so callers receive a
                // truncated string with no sign that anything went wrong.
                e.printStackTrace();
            }
            // The result is swapped in whether the loop finished or stopped early. The returned
            // text therefore always reflects decodedText, never the original input, once this
            // block runs.
            cur = new StringBuilder(decodedText.toString());
        }
        // Returns a new String built from cur. Each call yields its own instance, so two constants
        // decoded from equal literals are equal by equals but are not the same reference.
        return cur.toString();
    }

}
