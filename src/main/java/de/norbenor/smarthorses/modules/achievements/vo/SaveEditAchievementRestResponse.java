package de.norbenor.smarthorses.modules.achievements.vo;

import de.norbenor.core.vo.RestResponseBase;

public class SaveEditAchievementRestResponse extends RestResponseBase {
    /**
     * Achievement returned by the server after a save or edit.
     */
    public Achievement achievement;
}
