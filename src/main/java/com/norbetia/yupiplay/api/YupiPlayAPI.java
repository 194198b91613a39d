/*
 * Entry point the game calls to report sessions, levels, achievements and scores and to ask for a
 * notification count. One shared instance holds the game id, the API key and the current user, and
 * until init runs the game_id and api_key values are null. init also replays any pooled events.
 * Each report builds the common parameters, adds its own fields and hands them to YPRequest as a
 * POST, using the listener set by the game or else a no-op one. The boolean report methods return
 * false when no child is active, since the common parameters need that child.
 */
package com.norbetia.yupiplay.api;

import android.content.Context;

import com.norbetia.yupiplay.plugin.Configuration;
import com.norbetia.yupiplay.plugin.Storage;
import com.norbetia.yupiplay.plugin.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class YupiPlayAPI implements YupiPlayInterface {

	private static YupiPlayAPI instance = null;
	private String gameId;
	private String apiKey;
	
	/**
	 * Per-event callbacks set by the game, null until a setter is called; the achievement pair
	 * also serves sessions and scores.
	 */
	private YPResponseListener.UserListener startLevelListener = null;
	private YPResponseListener.UserListener finishLevelListener = null;
	private YPResponseListener.UserListener achievementListener = null;

	/**
	 * Error callbacks receive a YPResponse with success false, an empty event id and the Volley
	 * error message.
	 */
	private YPErrorListener.UserErrorListener startLevelErrorListener = null;
	private YPErrorListener.UserErrorListener finishLevelErrorListener = null;
	private YPErrorListener.UserErrorListener achievementErrorListener = null;
	
	private NotificationsNumberListener.UserListener notificationsNumberListener = null;
	
	/**
	 * Set together by startSession and reused by finishSession; nothing clears them afterwards.
	 */
	private String sessionStart = null;
	private String sid = null;

	private User userInstance;
	private YPRequest request;
	private NotificationsRequest nRequest;

	/**
	 * Lets callers supply the user and both request objects; like the context version it only
	 * builds an instance when none exists, so whichever getInstance runs first decides the
	 * dependencies.
	 */
	public static YupiPlayAPI getInstance(User user, YPRequest req, NotificationsRequest nReq) {
		if (instance == null) {
			instance = new YupiPlayAPI(user, req, nReq);
		}
		return instance;
	}

	public static YupiPlayAPI getInstance(Context context) {
		if (instance == null) {
			// Only the application context is passed on, so the shared objects built here hold it
			// rather than the caller's context.
			Context ctx = context.getApplicationContext();
			User user = User.getInstance(Storage.getUserStorage(ctx));
			YPRequest req = YPRequest.getInstance(ctx, EventPool.getInstance(ctx));
			NotificationsRequest nReq = new NotificationsRequest(ctx);
			instance = new YupiPlayAPI(user, req, nReq);
		}
		return instance;
	}

	private YupiPlayAPI(User user, YPRequest req, NotificationsRequest nReq) {
		this.userInstance = user;
		this.request = req;
		this.nRequest = nReq;
	}

	public void init(String gameId, String apiKey) {
		this.gameId = gameId;
		this.apiKey = apiKey;
		// Pooled events are replayed with the parameters stored when they were first queued, not
		// with the ids just set.
		this.request.runPooledRequests();
	}

	/**
	 * Builds the fields every call shares. It reads the active child's id, so callers must check
	 * checkActiveChild first. A new map is made for each call, since sendRequest and the pool may
	 * later change it.
	 */
	private HashMap<String, String> getRequiredParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("game_id", this.gameId);
		params.put("api_key", this.apiKey);
		params.put("parent_email", this.userInstance.getEmail());
		params.put("key", this.userInstance.getKey());
		params.put("child_id", this.userInstance.getActiveChild().getChildId());
		params.put("event_time", this.getEventTime());
		params.put("version", String.valueOf(Configuration.getVersion()));
		return params;
	}

	public boolean startLevel(int level, String levelName) {
		if (!this.checkActiveChild()) return false;
		HashMap<String, String> params = this.getRequiredParams();
		params.put("start_level", String.valueOf(level));
		params.put("level_name", levelName);

		// A null listener field means none was set, so a fresh no-op listener is used instead.
		YPResponseListener.UserListener listener = (startLevelListener != null) ? (startLevelListener) : (this.getDefaultListener());
		YPErrorListener.UserErrorListener errorListener = (startLevelErrorListener != null) ? (startLevelErrorListener) : (this.getDefaultErrorListener()); 

		String url = Configuration.getApiUrl() + "/level";
		// Offline this still returns true, because the request is pooled rather than dropped.
		this.request.sendRequest("POST", url, params, listener, errorListener);

		return true;
	}

	public boolean finishLevel(int level, String levelName, int levelScore, int rating) {
		if (!this.checkActiveChild()) return false;
		HashMap<String, String> params = this.getRequiredParams();
		params.put("finish_level", String.valueOf(level));
		params.put("level_name", levelName);
		params.put("level_score", String.valueOf(levelScore));
		params.put("rating", String.valueOf(rating));

		YPResponseListener.UserListener listener = (finishLevelListener != null) ? (finishLevelListener) : (this.getDefaultListener());
		YPErrorListener.UserErrorListener errorListener = (finishLevelErrorListener != null) ? (finishLevelErrorListener) : (this.getDefaultErrorListener());

		String url = Configuration.getApiUrl() + "/level";
		this.request.sendRequest("POST", url, params, listener, errorListener);

		return true;	
	}

	public boolean registerAchievement(String achievementId) {
		if (!this.checkActiveChild()) return false;
		HashMap<String, String> params = this.getRequiredParams();
		params.put("achievement_id", achievementId);

		YPResponseListener.UserListener listener = (achievementListener != null) ? (achievementListener) : (this.getDefaultListener());
		YPErrorListener.UserErrorListener errorListener = (achievementErrorListener != null) ? (achievementErrorListener) : (this.getDefaultErrorListener());

		String url = Configuration.getApiUrl() + "/achievement";
		this.request.sendRequest("POST", url, params, listener, errorListener);

		return true;
	}
	
	
	/**
	 * Setting null restores the no-op default for the next call.
	 */
	public void setStartLevelListener(YPResponseListener.UserListener listener) {
		this.startLevelListener = listener;
	}

	public void setFinishLevelListener(YPResponseListener.UserListener listener) {
		this.finishLevelListener = listener;
	}
	
	public void setAchievementListener(YPResponseListener.UserListener listener) {
		this.achievementListener = listener;
	}

	public void setStartLevelErrorListener(YPErrorListener.UserErrorListener errorListener) {
		this.startLevelErrorListener = errorListener;
	}

	public void setFinishLevelErrorListener(YPErrorListener.UserErrorListener errorListener) {
		this.finishLevelErrorListener = errorListener;
	}
	
	public void setAchievementErrorListener(YPErrorListener.UserErrorListener errorListener) {
		this.achievementErrorListener = errorListener;
	}

	private YPResponseListener.UserListener getDefaultListener() {
		return new YPResponseListener.UserListener() {
			@Override
			public void onResponse(YPResponse response) {
				// nothing
			}
		};
	}
	
	/**
	 * Each call makes a new no-op instance; YPErrorListener pools the failed call before invoking
	 * it.
	 */
	private YPErrorListener.UserErrorListener getDefaultErrorListener() {
		return new YPErrorListener.UserErrorListener() {
			@Override
			public void onErrorResponse(YPResponse error) {
				// nothing
			}
		};
	}
	
	/**
	 * Formats the current local time with the zone offset written straight after the seconds, as
	 * the pattern's "ssZ" gives; for a zone one hour ahead of UTC the string ends in "+0100".
	 */
	public static String getEventTime() {
		DateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
		time.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        return time.format(date);
	}

	/**
	 * getRequiredParams dereferences the active child, so every report checks this first.
	 */
	private boolean checkActiveChild() {
		return (this.userInstance.getActiveChild() != null);
	}

	public boolean startSession() {
		if (!this.checkActiveChild()) return false;
		HashMap<String, String> params = this.getRequiredParams();
		// The session start is the common event time, moved to the "start" key so that the finish
		// call can send the same value.
		this.sessionStart = params.get("event_time");
		params.put("start", this.sessionStart);
		params.remove("event_time");

		// A random UUID ties together the start and finish calls of one session.
		this.sid = UUID.randomUUID().toString();
		params.put("sid", this.sid);

		// Session calls report through the achievement listeners, as there are no session-specific
		// ones.
		YPResponseListener.UserListener listener = (achievementListener != null) ? (achievementListener) : (this.getDefaultListener());
		YPErrorListener.UserErrorListener errorListener = (achievementErrorListener != null) ? (achievementErrorListener) : (this.getDefaultErrorListener());

		String url = Configuration.getApiUrl() + "/game-session/start";
		this.request.sendRequest("POST", url, params, listener, errorListener);

		return true;
	}

	/**
	 * Same as the two-argument startLevel, with an added trial field.
	 */
	public boolean startLevel(int level, String levelName, int trial) {
		if (!this.checkActiveChild()) return false;
		HashMap<String, String> params = this.getRequiredParams();
		params.put("start_level", String.valueOf(level));
		params.put("level_name", levelName);
		params.put("trial", String.valueOf(trial));

		YPResponseListener.UserListener listener = (startLevelListener != null) ? (startLevelListener) : (this.getDefaultListener());
		YPErrorListener.UserErrorListener errorListener = (startLevelErrorListener != null) ? (startLevelErrorListener) : (this.getDefaultErrorListener()); 

		String url = Configuration.getApiUrl() + "/level";
		this.request.sendRequest("POST", url, params, listener, errorListener);

		return true;
	}

	public boolean finishSession() {
		if (!this.checkActiveChild()) return false;

		// startSession sets both fields together, so this returns false only before any session
		// has started; after a finish they remain, and a second finish resends the same sid and
		// start.
		if (this.sessionStart == null && this.sid == null) return false;

		HashMap<String, String> params = this.getRequiredParams();
		// The finish call carries start and finish times instead of event_time.
		params.remove("event_time");
		params.put("start", this.sessionStart);
		params.put("sid", this.sid);
		params.put("finish", this.getEventTime());

		YPResponseListener.UserListener listener = (achievementListener != null) ? (achievementListener) : (this.getDefaultListener());
		YPErrorListener.UserErrorListener errorListener = (achievementErrorListener != null) ? (achievementErrorListener) : (this.getDefaultErrorListener());

		String url = Configuration.getApiUrl() + "/game-session/finish";
		this.request.sendRequest("POST", url, params, listener, errorListener);

		return true;
	}

	/**
	 * Like the four-argument finishLevel, plus a trial field.
	 */
	public boolean finishLevel(int level, String levelName, int levelScore, int rating, int trial) {
		if (!this.checkActiveChild()) return false;
		HashMap<String, String> params = this.getRequiredParams();
		params.put("finish_level", String.valueOf(level));
		params.put("level_name", levelName);
		params.put("level_score", String.valueOf(levelScore));
		params.put("rating", String.valueOf(rating));
		params.put("trial", String.valueOf(trial));

		YPResponseListener.UserListener listener = (finishLevelListener != null) ? (finishLevelListener) : (this.getDefaultListener());
		YPErrorListener.UserErrorListener errorListener = (finishLevelErrorListener != null) ? (finishLevelErrorListener) : (this.getDefaultErrorListener());

		String url = Configuration.getApiUrl() + "/level";
		this.request.sendRequest("POST", url, params, listener, errorListener);

		return true;	
	}

	/**
	 * Also sends the level and trial in which the achievement was earned.
	 */
	public boolean registerAchievement(String achievementId, int level, int trial) {
		if (!this.checkActiveChild()) return false;
		HashMap<String, String> params = this.getRequiredParams();
		params.put("level", String.valueOf(level));
		params.put("trial", String.valueOf(trial));
		params.put("achievement_id", achievementId);

		YPResponseListener.UserListener listener = (achievementListener != null) ? (achievementListener) : (this.getDefaultListener());
		YPErrorListener.UserErrorListener errorListener = (achievementErrorListener != null) ? (achievementErrorListener) : (this.getDefaultErrorListener());

		String url = Configuration.getApiUrl() + "/achievement";
		this.request.sendRequest("POST", url, params, listener, errorListener);

		return true;
	}
	
	/**
	 * Sends nothing when no child is active.
	 */
	public void getNotificationsNumber() {
		if (!this.checkActiveChild()) return;
		HashMap<String, String> params = this.getRequiredParams();
		// Without a set listener, the default one drops the result.
		NotificationsNumberListener.UserListener listener = (notificationsNumberListener != null) ? (this.notificationsNumberListener) : (new NotificationsNumberListener.DefaultNotificationsNumberListener());
		this.nRequest.send(params, listener);
	}
	
	/**
	 * Always answers through NotificationsNumberListenerUnity and ignores any listener set with
	 * setNotificationsNumberListener; the count reaches Unity only when the reply reports success.
	 */
	public void getNotificationsNumberUnity() {
		if (!this.checkActiveChild()) return;
		HashMap<String, String> params = this.getRequiredParams();
		NotificationsNumberListenerUnity listener = new NotificationsNumberListenerUnity();
		this.nRequest.send(params, listener);
	}
	
	public void setNotificationsNumberListener(NotificationsNumberListener.UserListener listener) {
		this.notificationsNumberListener = listener;
	}
	
	/**
	 * Scores of zero or below, or with no active child, are dropped without a request. Responses
	 * go to the achievement listeners.
	 */
	public void setScore(int score, String gameMode, String levelName) {
		if (score <= 0 || !this.checkActiveChild()) return;

		HashMap<String, String> params = this.getRequiredParams();
		params.put("score", String.valueOf(score));
		params.put("game_mode", gameMode);
		params.put("level_name", levelName);

		YPResponseListener.UserListener listener = (achievementListener != null) ? (achievementListener) : (this.getDefaultListener());
		YPErrorListener.UserErrorListener errorListener = (achievementErrorListener != null) ? (achievementErrorListener) : (this.getDefaultErrorListener());

		String url = Configuration.getApiUrl() + "/leaderboards";
		this.request.sendRequest("POST", url, params, listener, errorListener);
	}
}
