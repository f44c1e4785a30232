/*
 * Process-wide singleton holding the achievements list and the achievement picked for editing.
 */
package de.norbenor.smarthorses.modules.achievements.model;

import de.norbenor.smarthorses.modules.achievements.vo.Achievement;

import java.util.ArrayList;

public class AchievementsViewModel {

    private static final AchievementsViewModel ourInstance = new AchievementsViewModel();

    private ArrayList<Achievement> achievements = new ArrayList<>();
    private Achievement selectedAchievement = null;

    public static AchievementsViewModel getInstance() {
        return ourInstance;
    }

    private AchievementsViewModel() {}

    public Achievement getSelectedAchievement() {
        return selectedAchievement;
    }

    public void setSelectedAchievement(Achievement selectedAchievement) {
        this.selectedAchievement = selectedAchievement;
    }

    /**
     * Returns the live list, which AchievementAdapter shows.
     */
    public ArrayList<Achievement> getAchievements() {
        return achievements;
    }
}
