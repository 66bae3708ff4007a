/*
 * Retries a check held by a Context that implements AppCheckRepeatDo. repeatCheck calls repeatDo
 * at once; while it returns false, a one-shot Timer waits time milliseconds and posts a message to
 * a Handler, which calls repeatDo again. The cycle ends with repeatResult(true) on success, or
 * repeatResult(false) once the attempt limit is reached. All state is static, so a new repeatCheck
 * overwrites a check in progress.
 */
package fenlelin.app.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class AppRepeatCheck {

	static Timer timer = null;
	static int number = 0;
	static int time = 0;
	static boolean isSuccessed = false;
	static int attempt = 0;
	
	static public AppCheckRepeatDo repeatdo;

	public static void repeatCheck(int number_p, int time_p, Context ct) {
		// ct must implement AppCheckRepeatDo or this cast throws ClassCastException.
		repeatdo = (AppCheckRepeatDo) ct;

		time = time_p;
		number = number_p;
		attempt = 1;
		isSuccessed = false;
		if (!repeatdo.repeatDo()) {
			check();
		} else {
			repeatdo.repeatResult(true);
		}
	}

	public static void check() {
		if (check_limit()) {
			repeatdo.repeatResult(false);
		} else {
			check_repeat();
		}

	}

	public static void check_repeat() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerCheck.sendMessage(message);
			}
		};
		timer.schedule(task, time);
	}

	static Handler handlerCheck = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The one-shot timer has already fired, so it is cancelled before check_repeat may
			// create a new one.
			timer.cancel();
			if (msg.what == 1) {
				if (!repeatdo.repeatDo()) {
					check();
				} else {
					repeatdo.repeatResult(true);
				}
			}
		}

    };

    // -1 means no limit on the number of attempts
    public static boolean check_limit() {
		boolean check = false;
		if(number != -1){
			// With number 3, attempt goes 1 to 2 after the first failure and 2 to 3 after the
			// second; on the third failure 3 < 3 is false, so repeatDo runs three times in all.
			if(attempt < number){
				attempt++;
			}else{
				check = true;
			}
		}
		
		return check;
	}

	// --------------------------------- 停止重复检查 -----------------------------------------------------------
	public static void cancel_repeat() {
		if (timer != null) {
			timer.cancel();
		}
	}

	public static interface AppCheckRepeatDo {
		boolean repeatDo();

		void repeatResult(boolean succeed);
	}
}
