/*
 * Gives each constant a fixed int code, read through getValue(). Codes rise from 100 to 163 in
 * declaration order with 137 unassigned, so no two constants share a code. No lookup from a code
 * back to a constant is defined here.
 */
package com.elledor.app.General;

public enum enumActivities {

    Locations(100),
    Locations_Edit(101),
    Locations_View(102),
    Location_Tabs(103),
    TagHolders_Edit(104),
    TagHolders_View(105),
    HolderTypes_Choose(106),
    WorkOrder_Tabs(107),
    SurveyForm(108),
    SignatureCapture(109),
    CameraCapture(110),
    MainMenu(111),
    WorkOrders(112),
    Surveys(113),
    OsmAnd(114),
    Requests_Edit(115),
    Requests_Add(116),
    Pick_Contact(117),
    ListDetForm(118),
    ListDetSelector(119),
    MasterDetailForm(120),
    ListDetView(121),
    Consignment_Edit(122),
    SelectList_Edit(123),
    LocationsSelector(124),
    AssetsSelector(125),
    AssetsForm(126),
    Asset_Tabs(127),
    VideoCapture(128),
    ItemsSelector(129),
    ItemsForm(130),
    PathSelector(131),
    POISelector(132),
    Conversation(133),
    Pick_Image(134),
    TimerSegments(135),
    TimerEdit(136),
    /**
     * Numbering skips 137 between TimerEdit (136) and SurveyForm_ReadOnly (138).
     */
    SurveyForm_ReadOnly(138),
    BarcodeManualEntry(139),
    AudioRecord(140),
    UsersListSelector(141),
    LocationHistory(142),
    AssetHistory(143),
    Permissions_RunOnBackground(144),
    Draw(145),
    Pick_File(146),
    OnlineEntitySelector(147),
    DispatchForm(148),
    MasterDetail_Expanded(149),
    Browser_Expanded(150),
    SurveyList_ByCategory(151),
    CameraCaptureNative(152),
    SubForm(153),
    SubForm1(154),
    SubForm2(155),
    SubForm3(156),
    SubForm4(157),
    SubForm5(158),
    SubForm6(159),
    SubForm7(160),
    SubForm8(161),
    SubForm9(162),
    SubForm10(163);

    private int value;

    /**
     * Each constant stores its declared code once, here.
     */
    enumActivities(int newVal){
        try{
            value = newVal;
        }
        catch(Exception ex){
            value = -1;
        }
    }

    /**
     * Returns the declared code; for example, OnlineEntitySelector gives 147.
     */
    public int getValue(){
        return value;
    }

}
