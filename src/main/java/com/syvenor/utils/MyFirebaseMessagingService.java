/*
 * Receives FCM data messages and posts the message's "type" value as a PushMessageEvent on the
 * default EventBus, then acts on some type values. Type "2" goes to CommonUtils.handlePushAction
 * with the application context, and type "3" asks ApiRepository to refresh data and ignores the
 * result. Any other type, or a missing one, only produces the event.
 */
package com.syvenor.utils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvenor.MyApplication;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.utils.bean.BaseModel;

import event.PushMessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * FCM push notifications, It provides a mechanism for processing incoming messages
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notification-only messages have an empty data map, so no event is posted for them.
        if (!remoteMessage.getData().isEmpty()) {
            String action = remoteMessage.getData().get("type");

            // This is posted before the null check, so subscribers also receive events whose
            // action is null.
            EventBus.getDefault().post(new PushMessageEvent(action));
            if (action != null)
                switch (action) {
                    case "2":
                        CommonUtils.handlePushAction(MyApplication.getAppContext());
                        break;
                    case "3":
                        ApiRepository.getInstance().refreshData(new DataCallback<BaseModel>() {
                            @Override
                            public void onSuccess(BaseModel model) {
                            }

                            @Override
                            public void onError(String s) {

                            }
                        });
                        break;
                }

        }
    }

    @Override
    public void onNewToken(String registrationId) {

    }
}
