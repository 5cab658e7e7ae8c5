/*
 * Maps each valuation photo category to a one-character code. The fields are static but not final,
 * so any code can reassign them.
 */
package sg.eldaza.mobile.domain;

public class Valuation_PhotoType {
    public static char Exterior='E';
    public static char LivingRoom='L';
    public static char BedRoom='B';
    public static char Kitchen='K';
    public static char Bathroom='T';
    public static char Toilet='I';
    public static char DiningRoom='D';
    public static char Yard='Y';
    public static char StoreRoom='S';
    public static char ExternalViewFromLivingRoom='X';
    public static char Others='O';
    public static char Video='V';
}
