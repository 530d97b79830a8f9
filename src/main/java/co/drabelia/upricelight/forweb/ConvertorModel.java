package co.drabelia.upricelight.forweb;

/**
 * One currency of the downloaded rates: its code, full name, rate against USD ("moda") and its
 * index in the converter's lists. Stored as a JSON list by parser and read back by
 * ConvertorActivity.
 */
public class ConvertorModel {
    private String name;
    /**
     * The JSON keys in stored lists match these field names, as in "fullName".
     */
    private String fullName;
    /**
     * Held as a float, so a rate keeps about seven significant digits.
     */
    private float moda;
    private int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getfullName() {
        return fullName;
    }

    public void setfullName(String fullName) {
        this.fullName = fullName;
    }

    public float getModa() {
        return moda;
    }

    public void setModa(float moda) {
        this.moda = moda;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
