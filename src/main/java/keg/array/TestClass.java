/*
 * Reads one expression record from a fixed local file: it finds the ENTRY line whose ending
 * matches the species code and returns that line and every following line up to and including the
 * next line starting with ///.
 */
package keg.array;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class TestClass {

    private static String EXPRESSION_FILE = "/Users/exampleuser/expression/expression";

    public static String getData(String species) {
        String resultString = "";

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        boolean read_flg = false;

        try {
            fis = new FileInputStream(EXPRESSION_FILE);

            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String s;
            Date date = new Date();
            System.out.println("File read start : " + date.toString());

            // Each collected line gets a leading newline, so a found record starts with one; a
            // second matching ENTRY line inside a record is appended twice.
            while ((s = br.readLine()) != null) {
                if (read_flg == true) {
                    resultString += "\n" + s;
                    if (s.startsWith("///")) {
                        break;
                    }
                }
                // The first four characters of species are dropped before matching, so for
                // "abcdXYZ" an ENTRY line must end with "XYZ"; a species shorter than four
                // characters throws StringIndexOutOfBoundsException.
                if (s.endsWith(species.substring(4)) && s.startsWith("ENTRY")) {
                    read_flg = true;
                    resultString += "\n" + s;
                }
            }
            Date date2 = new Date();
            System.out.println("File read end! : " + date2.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On a missing file or a read error the stack trace is printed, and whatever was
        // collected, possibly an empty string, is returned.
        return resultString;

    }
}
