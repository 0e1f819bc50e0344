/*
 * Manages the master's own service list and the catalog of services that can still be added,
 * keeping both lists between calls. Network and cache loads fill myServices; the network load also
 * drops the kept catalog. loadAddServices fetches the catalog once and passes the view only
 * entries not already offered, so it filters nothing until myServices is loaded. deleteServices
 * and setServiceStatus send status changes and, on success, update the kept list or the service
 * before telling the view.
 */
package com.galbedex.module.qince.presenter;

import com.galbedex.base.SmApplication;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.views.impl.IMyMasterService;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmMasterType;

import java.util.ArrayList;
import java.util.List;

public class MyMasterPresenter extends BaseListPresenter<IMyMasterService> {
    /**
     * Last loaded list of the user's services, from network or cache; null until one arrives, and
     * trimmed after deletions.
     */
    private List<SmMasterType> myServices;
    /**
     * Unfiltered catalog kept after the first fetch so later loadAddServices calls skip the
     * request.
     */
    private List<SmMasterType> addServices;

    public void loadMyServices(long uid) {
        HttpManager.getGetModeImpl().getMyMasterService(uid, new ResultListUICallback(getView()) {
            @Override
            public void onNext(Object o) {
                handleResult((List<SmMasterType>) o);
            }

            public void handleResult(List<SmMasterType> list) {
                super.onNext((List<SmMasterType>)list);
                myServices = list;
                // A fresh list of own services invalidates the kept catalog, so the next
                // loadAddServices fetches again.
                addServices = null;
                if (MyMasterPresenter.this.getView() != null) {
                    MyMasterPresenter.this.getView().onGetMyMasterServiceResult(list);
                }
            }
        });
    }

    public void loadCachedServices(long uid) {
        // The callback gets no view and has unShowDefaultMessage applied; on error the view gets a
        // null cache result instead of an error report. Unlike the network load, this keeps the
        // catalog.
        SmDataProvider.getInstance().getMyMasterService(null, uid, new ResultListUICallback() {
            @Override
            public void onNext(Object o) {
                handleResult((List<SmMasterType>) o);
            }

            public void handleResult(List<SmMasterType> list) {
                super.onNext((List<SmMasterType>)list);
                myServices = list;
                if (MyMasterPresenter.this.getView() != null) {
                    MyMasterPresenter.this.getView().onGetMyMasterServiceCache(list);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (MyMasterPresenter.this.getView() != null) {
                    MyMasterPresenter.this.getView().onGetMyMasterServiceCache(null);
                }
            }
        }.unShowDefaultMessage());
    }

    public void loadAddServices() {
        SimpleSubscriber<List<SmMasterType>> callback = new SimpleSubscriber(getView(), true) {
            @Override
            public void onNext(Object o) {
                handleResult((List<SmMasterType>) o);
            }

            public void handleResult(List<SmMasterType> list) {
                // The unfiltered list is stored even when no view is attached.
                addServices = list;
                if (MyMasterPresenter.this.getView() != null) {
                    // keep only the services whose id is not yet the dstid of one of my services
                    List<SmMasterType> newList = new ArrayList<>();
                    for (SmMasterType new_service : list) {
                        SmMasterType add_service = new_service;
                        if (myServices != null) {
                            for (SmMasterType my_service : myServices) {
                                // For example, catalog ids 1, 2 and 3 against own services with
                                // dstid 2 give the view entries 1 and 3.
                                if (add_service.getId() == my_service.getDstid()) {
                                    add_service = null;
                                    break;
                                }
                            }
                        }
                        if (add_service != null) {
                            newList.add(add_service);
                        }
                    }
                    MyMasterPresenter.this.getView().onGetAddService(newList);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                String res = HttpStringUtil.catchTheError(e);
                // The error text from HttpStringUtil.catchTheError is toasted with the application
                // context, so it shows without a view.
                SmToast.showToast(SmApplication.getBaseContext(), res);
            }
        };

        // A kept catalog goes straight into onNext, synchronously and without a request, and is
        // filtered again against the current myServices.
        if (addServices != null) {
            callback.onNext(addServices);
        } else {
            HttpManager.getGetModeImpl().getAddService(callback);
        }
    }

    public void deleteServices(final List<SmMasterType> services, long uid) {
        // An empty selection sends nothing and reports success with null content and null
        // services.
        if (services.isEmpty()) {
            if (getView() != null) {
                getView().onDeleteMyServiceSuccess(null, null);
            }
            return;
        }
        // stids joined with "#"
        StringBuilder ids = new StringBuilder("" + services.get(0).getStid());
        if (services.size() > 1) {
            for (int i = 1; i < services.size(); i++) {
                ids.append("#");
                ids.append(services.get(i).getStid());
            }
        }
        // Status 0 is sent for the whole batch in one request.
        HttpManager.getPostModelImpl().setMyServiceStatus(uid, ids.toString(), 0, new ResultUICallback(getView(), true) {
            @Override
            public void onNext(Object o) {
                handleResult((ReturnJson) o);
            }

            public void handleResult(ReturnJson returnJson) {
                super.onNext(returnJson);
                // Deleted entries leave the kept list whether or not a view is attached.
                myServices.removeAll(services);
                if (MyMasterPresenter.this.getView() != null) {
                    MyMasterPresenter.this.getView().onDeleteMyServiceSuccess(returnJson.getContent(), services);
                }
            }
        });
    }

    public void setServiceStatus(final SmMasterType service, long uid, final int status) {
        // Unlike deleteServices, this sends the service's id rather than its stid, with the
        // caller's status.
        HttpManager.getPostModelImpl().setMyServiceStatus(uid, service.getId(), status, new ResultUICallback(getView(), true) {
            @Override
            public void onNext(Object o) {
                handleResult((ReturnJson) o);
            }

            public void handleResult(ReturnJson returnJson) {
                super.onNext(returnJson);
                if (MyMasterPresenter.this.getView() != null) {
                    // The local kind changes only after the server accepted the change and only
                    // when a view is attached.
                    service.setKind(status);
                    MyMasterPresenter.this.getView().onSetServiceStatusResult(service);
                }
            }
        });
    }
}
