package com.lanravio.service.data.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;

import io.reactivex.disposables.Disposable;

/**
 * The settings as screens observe them. It starts with the settings already in
 * {@link AppDataManager}; {@link #refreshAppSetting()} fetches them again, stores them and
 * publishes them.
 */
public class AppSettingViewModel extends ViewModel {

    private final MutableLiveData<AppSettings> appSettings;

    public AppSettingViewModel() {
        AppSettings stored = AppDataManager.getInstance().getAppSettings();
        appSettings = stored == null ? new MutableLiveData<>() : new MutableLiveData<>(stored);
    }

    public LiveData<AppSettings> getAppSettings() {
        return appSettings;
    }

    /**
     * Fetches the settings. On success they replace the stored settings (and the stored user, when
     * they carry one) and are posted to the observers; a failure keeps what is there.
     */
    public void refreshAppSetting() {
        RepositoryNewNew.getInstacne().getAppSetting(new Observer<BaseBean<AppSettings>>() {
            @Override
            public void OnSuccess(BaseBean<AppSettings> bean) {
                if (bean == null || bean.getData() == null) {
                    return;
                }
                AppSettings settings = bean.getData();
                AppDataManager.getInstance().setAppSettings(settings);
                if (settings.user != null) {
                    AppDataManager.getInstance().setUser(settings.user);
                }
                appSettings.postValue(settings);
            }

            @Override
            public void OnFail(String msg) {
            }

            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnDisposable(Disposable d) {
            }
        });
    }
}
