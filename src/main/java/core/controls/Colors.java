/*
 * Maps each of the 26 uppercase letters to a fixed integer color value, and separately produces
 * random opaque RGB colors.
 */
package core.controls;

import android.graphics.Color;

import java.util.Hashtable;
import java.util.Random;

public class Colors {
    private Hashtable<Object, Object> session;

    public Colors(){
        // With capacity 10 and load factor 0.3 the table rehashes as the entries go in; lookups
        // work the same either way.
        session = new Hashtable<>(10, 0.3f);

        // Several letters share a value, such as B and L, and N and W.
        session.put("A", 6339696);
        session.put("B", 2134216);
        session.put("C", 11966432);
        session.put("D", -416706);
        session.put("E", 10215575);
        session.put("F", 14998663);
        session.put("G", 14457719);
        session.put("H", 9022188);
        session.put("I", 11922569);
        session.put("J", 15762520);
        session.put("K", 9039074);
        session.put("L", 2134216);
        session.put("M", 15753312);
        session.put("N", -547522);
        session.put("O", 15829138);
        session.put("P", 8974743);
        session.put("Q", 16314760);
        session.put("R", 9611979);
        session.put("S", 11527266);
        session.put("T", 16294968);
        session.put("U", 6481119);
        session.put("V", 14997090);
        session.put("W", -547522);
        session.put("X", 6467556);
        session.put("Y", 6481083);
        session.put("Z", 14967394);
    }

    public int GetColorFromLetter(String letra){
        // Keys are single uppercase letters only; a lowercase or longer string finds no entry, and
        // calling toString on the null result throws.
        return Integer.parseInt(session.get(letra).toString());
    }

    public int GetRandomColor() {
        Random rnd = new Random();
        // Each channel is drawn from 0 to 255 inclusive, and Color.rgb sets full alpha.
        return Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }
}
