/*
 * Carries a search result: the lowest token count, and the map from state hashes to best counts
 * that the search filled.
 */
package com.ixbelix.core.solver;

import java.util.Map;

public class Tuple {

    Map<Integer, Integer> exploredStates;
    private Integer lowestTokenCount;

    public Map<Integer, Integer> getHashesOfStatesWithLowestCount() {
        return exploredStates;
    }

    /**
     * Keeps the map passed in, not a copy.
     */
    public void setHashesOfStatesWithLowestCount(Map<Integer, Integer> exploredStates) {
        this.exploredStates = exploredStates;
    }

    public Integer getLowestTokenCount() {
        return lowestTokenCount;
    }

    public void setLowestTokenCount(Integer lowestTokenCount) {
        this.lowestTokenCount = lowestTokenCount;
    }
}
