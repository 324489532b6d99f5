/*
 * Declares a Firebase messaging service that adds nothing to the behaviour it inherits.
 */
package vide.video.maker.editor.services;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
