/*
 * Supplies a fixed list of five OfflineMapBean entries, built in the constructor from constant
 * names and exposed through getCityList.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import com.dalrifen.eschool.bean.OfflineMapBean;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.GetOffLineMapActivity;

import java.util.ArrayList;
import java.util.List;

public class GetOffLineMapPresenter {
    private GetOffLineMapActivity mView;
    /**
     * The order of the add calls in the constructor is the order callers see. getCityList returns
     * this instance, not a copy.
     */
    private final List<OfflineMapBean> cityList = new ArrayList<>();

    public GetOffLineMapPresenter(GetOffLineMapActivity view) {
        mView = view;
        cityList.add(new OfflineMapBean("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
        cityList.add(new OfflineMapBean("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
        cityList.add(new OfflineMapBean("\ufffd\u0677\ufffd\ufffd\ufffd"));
        cityList.add(new OfflineMapBean("\u032b\u052d\ufffd\ufffd"));
        cityList.add(new OfflineMapBean("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
    }

    public List<OfflineMapBean> getCityList() {
        return cityList;
    }
}
