package sg.com.evnefen.xvaluewidget.domain;

public class AmenitiesGroupPO {
}
