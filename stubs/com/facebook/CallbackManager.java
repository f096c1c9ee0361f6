package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the Facebook SDK's CallbackManager. The sign-in and share screens are Facebook's:
 * the stand-in's LoginManager and ShareDialog register a handler for their request code here, and
 * the activity result that comes back is read as the screen's outcome.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Handlers();
        }
    }

    class Handlers implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public interface ResultHandler {
            void onResult(int resultCode, Intent data);
        }

        /** RESULT_OK with the value extra is a success, RESULT_CANCELED a cancel, anything else an error. */
        public static <T> ResultHandler deliver(final FacebookCallback<T> callback, final String valueExtra,
                                                final Function<String, T> success) {
            return (resultCode, data) -> {
                String value = data == null ? null : data.getStringExtra(valueExtra);
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && value != null) {
                    callback.onSuccess(success.apply(value));
                } else {
                    callback.onError(new FacebookException("failed with result " + resultCode));
                }
            };
        }

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onResult(resultCode, data);
            return true;
        }
    }
}
