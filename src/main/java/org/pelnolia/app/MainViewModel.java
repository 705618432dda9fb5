/*
 * Holds the home task list as LiveData for observers of this ViewModel. The getter and the setter
 * both create it on first use, so neither order of calls meets null. setValue must be called on
 * the main thread.
 */
package org.pelnolia.app;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import org.pelnolia.app.network.api.home.HomeGetTasks;

public class MainViewModel extends ViewModel {

    MutableLiveData<List<HomeGetTasks.Result.DataBean.TasksBean>> checkList;

    public MutableLiveData<List<HomeGetTasks.Result.DataBean.TasksBean>> getCheckList(){
        if( checkList == null) {
            checkList = new MutableLiveData<>();
        }


      return checkList;
    }
    public void setCheckList(List<HomeGetTasks.Result.DataBean.TasksBean> mCheckList)
    {
        if( checkList == null) {
            checkList = new MutableLiveData<>();
        }

        checkList.setValue(mCheckList);
    }


}
