/*
 * Class with only an empty constructor; it holds no state and no behaviour.
 */
package core.general;

public class brGeneral {

    public brGeneral(){

    }
}
