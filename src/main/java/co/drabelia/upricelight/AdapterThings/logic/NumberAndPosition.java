package co.drabelia.upricelight.AdapterThings.logic;

/**
 * The payload of a partial row update: the main currency's code and the amount to convert.
 */
public class NumberAndPosition {
    /**
     * Both values are kept exactly as given, null included; nothing is checked or converted.
     */
    private final String position;
    private final Double number;

    public NumberAndPosition(String position, Double number) {
        this.position = position;
        this.number = number;
    }

    public String getPosition() {
        return position;
    }

    public Double getNumber() {
        return number;
    }
}
