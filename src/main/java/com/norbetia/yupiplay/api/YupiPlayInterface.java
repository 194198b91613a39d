/*
 * Declares the reporting calls a game makes on YupiPlayAPI. The second group adds session start
 * and finish, plus overloads that carry a trial number.
 */
package com.norbetia.yupiplay.api;

public interface YupiPlayInterface {

	public void init(String gameId, String apiKey);
	public boolean startLevel(int level, String levelName);
	public boolean finishLevel(int level, String levelName, int levelScore, int rating);
	public boolean registerAchievement(String achievementId);

    public boolean startSession();
    public boolean finishSession();
    public boolean startLevel(int level, String levelName, int trial);
    public boolean finishLevel(int level, String levelName, int levelScore, int rating, int trial);
    public boolean registerAchievement(String achievementId, int level, int trial);

}
