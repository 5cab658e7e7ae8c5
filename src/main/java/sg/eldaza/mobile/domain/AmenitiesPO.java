package sg.eldaza.mobile.domain;

public class AmenitiesPO {
}
