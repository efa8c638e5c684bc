/*
 * Shows the splash layout, starts PlayNannyService and initialises ClientLifecycle, then moves on
 * to MainActivity once storage and audio permissions are settled. The move is a delayed message
 * 101 on the handler: two seconds when all three permissions are already granted, three seconds
 * after the permission dialog returns. ClientLifecycle is told of each lifecycle step, and
 * onDestroy removes any pending message so a destroyed splash does not open the main screen.
 */
package com.ralvirix.music.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.android.client.ClientLifecycle;
import com.ralvirix.music.player.service.PlayNannyService;

public class SplashActivity extends AppCompatActivity {

    /**
     * Message 101 opens MainActivity with the open animation and finishes the splash so back does
     * not return to it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 101:
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        startService(new Intent(this, PlayNannyService.class));
        ClientLifecycle.init(this, new ClientLifecycle.ClientCallback());
        requestPermissionsAndContinue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClientLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClientLifecycle.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClientLifecycle.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClientLifecycle.onStop();
    }

    private void requestPermissionsAndContinue() {
		int permissionRead = ActivityCompat.checkSelfPermission(this, 
			Manifest.permission.READ_EXTERNAL_STORAGE);
		int permissionWrite = ActivityCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionAudio = ActivityCompat.checkSelfPermission(this, 
			Manifest.permission.RECORD_AUDIO);
		// Requests all three together if any one is missing; the answer arrives in
		// onRequestPermissionsResult under request code 100.
		if(permissionRead != PackageManager.PERMISSION_GRANTED
			|| permissionWrite != PackageManager.PERMISSION_GRANTED
			|| permissionAudio != PackageManager.PERMISSION_GRANTED){
        	ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE, 
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO
			}, 100);
		}else{
			//delay some times
			handler.sendEmptyMessageDelayed(101, 2000L);
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull 
	String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Moves on whatever the user chose, as the grant results are not read here.
		handler.sendEmptyMessageDelayed(101, 3000L);
	}

	@Override
	protected void onDestroy() {
		ClientLifecycle.onDestroy();
		super.onDestroy();

		// Pending 101 messages are dropped before the handler is cleared, so no delayed launch
		// runs after destroy.
		if(handler != null){
			handler.removeMessages(101);
		}
		handler = null;
	}
}
