/*
 * Runs as a started, unbound service that does its work only as it ends. When the app's task is
 * removed or the service is destroyed, and a user is signed in, it sets Users/<uid>/on to false.
 * It also registers Users/<uid>/lS to receive the server timestamp once the database connection
 * drops. onTaskRemoved calls stopSelf, which leads to onDestroy making both writes again with the
 * same values.
 */
package com.privevan.morningkisses;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

public class MorningService extends Service {

    public MorningService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FirebaseAuth mAuth;

        mAuth = FirebaseAuth.getInstance();

        DatabaseReference mDataBase = FirebaseDatabase.getInstance().getReference();

        if (mAuth.getCurrentUser() != null){
            mDataBase.child("Users").child(mAuth.getCurrentUser().getUid()).child("on").setValue(false);
            // onDisconnect queues the write on the server, so the timestamp is the server's time
            // when the connection later drops, not the time of this call.
            mDataBase.child("Users").child(mAuth.getCurrentUser().getUid()).child("lS").onDisconnect().setValue(ServerValue.TIMESTAMP);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        FirebaseAuth mAuth;

        mAuth = FirebaseAuth.getInstance();

        DatabaseReference mDataBase = FirebaseDatabase.getInstance().getReference();

        if (mAuth.getCurrentUser() != null){
            mDataBase.child("Users").child(mAuth.getCurrentUser().getUid()).child("on").setValue(false);
            mDataBase.child("Users").child(mAuth.getCurrentUser().getUid()).child("lS").onDisconnect().setValue(ServerValue.TIMESTAMP);
        }
        stopSelf();  //to stop service when task is ended
    }
}
