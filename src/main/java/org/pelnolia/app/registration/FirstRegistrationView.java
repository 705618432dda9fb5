package org.pelnolia.app.registration;

import java.util.List;

import org.pelnolia.app.network.api.register.RegRegisterTask;

/**
 * Callbacks driven by FirstRegistrationPresenter. getCityList and getRegionList arrive on the main
 * thread through the presenter's Handler. In showErrorRegFull, the second argument is the button
 * label.
 */
public interface FirstRegistrationView {
    /**
     * FirstRegistrationPresenter call this method to display data
     *
     * @param result : 掛號回傳結果
     */
    void registrationSuccess(RegRegisterTask.Result.DataBean result);

    /**
     * FirstRegistrationPresenter call this method to show error message
     *
     * @param string : 後端回傳的錯誤資訊
     */
    void showDialog(String string);

    /**
     * FirstRegistrationPresenter call this method to show error message
     *
     * @param string : 後端回傳的錯誤資訊
     */
    void showErrorRegFull(String string, String string2);

    /**
     * List all city from sqlite
     *
     * @param cityList : 所有城市的 List
     */
    void getCityList(List<String> cityList);

    /**
     * List all regions of a city from sqlite
     *
     * @param regionList : 特定城市的所有鄉鎮市區 List
     */
    void getRegionList(List<String> regionList);
}
