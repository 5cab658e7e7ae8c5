package sg.com.evnefen.xvaluewidget.domain;

/**
 * One nearby amenity with its distance, both as the strings received.
 */
public class AmenitiesPO {
    private String name;
    private String distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
