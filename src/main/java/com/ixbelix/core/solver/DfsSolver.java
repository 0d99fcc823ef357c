/*
 * Searches depth-first for the fewest tokens a board can be reduced to, and uses that result to
 * pick a move that keeps the optimum reachable. Board states are keyed by the hash code of their
 * field list. A map from those hashes to the best count found below them acts as a memo for every
 * search given the same map. A Future supplies the precomputed optimum and its map to the move
 * picker.
 */
package com.ixbelix.core.solver;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class DfsSolver {

    /**
     * Uses a synchronized map so the memo can be read and written from other threads, as
     * isSolutionMove does through a Future.
     */
    public static Tuple getLowestStoneCount(SimpleBoard simpleBoard) {
        return getLowestStoneCount(simpleBoard, Collections.synchronizedMap(new HashMap<>()));
    }

    /**
     * Searches down to a single token and returns the count together with the same map it filled.
     */
    public static Tuple getLowestStoneCount(SimpleBoard simpleBoard, Map<Integer, Integer> exploredStates) {
        SimpleBoard currentBoard = SimpleBoard.copy(simpleBoard);
        currentBoard.normalize();
        Integer count = getLowestStoneCountRecursively(simpleBoard, exploredStates, 1);
        Tuple tuple = new Tuple();
        tuple.setLowestTokenCount(count);
        tuple.setHashesOfStatesWithLowestCount(exploredStates);
        return tuple;
    }

    /**
     * Returns the lowest token count reachable from currentBoard, or -1 once the thread is
     * interrupted. A branch stops as soon as it reaches targetCount. Each child board's result is
     * stored under its hash by this call.
     */
    public static Integer getLowestStoneCountRecursively(SimpleBoard currentBoard,
                                                         Map<Integer, Integer> exploredStates, int targetCount) {
        // -1 is a sentinel that every caller up the recursion passes straight back.
        if (Thread.currentThread().isInterrupted()) {
            return -1;
        }
        // reached known state
        Integer lowestTokenCount = exploredStates.get(currentBoard.getFields().hashCode());
        if (lowestTokenCount != null) {
            return lowestTokenCount;
        }
        // reached smallest result or no more allowed moves
        List<SimpleBoard.Move> allowedMoves = currentBoard.getAllowedMoves();
        if (currentBoard.getNumberOfTokens() == targetCount || allowedMoves.isEmpty()) {
            return currentBoard.getNumberOfTokens();
        }
        // check all boards reachable by one move
        lowestTokenCount = null;
        for (SimpleBoard.Move move : allowedMoves) {
            // Each move works on a fresh copy so later moves in the loop start from the unchanged
            // board.
            SimpleBoard newBoard = SimpleBoard.copy(currentBoard);
            boolean success = newBoard.performMove(move);
            if (!success) {
                throw new IllegalStateException("impossibruu!!!");
            }
            int stoneCount = getLowestStoneCountRecursively(newBoard, exploredStates, targetCount);
            if(stoneCount == -1){
                return -1;
            }
            exploredStates.put(newBoard.getFields().hashCode(), stoneCount);
            // Nothing beats the target, so the remaining moves are skipped: with target 1, the
            // first child reaching one token ends the loop.
            if (stoneCount == targetCount) {
                return stoneCount;
            } else if (lowestTokenCount == null || stoneCount < lowestTokenCount) {
                lowestTokenCount = stoneCount;
            }
        }
        return lowestTokenCount;
    }

    /**
     * Returns the first move, in getAllowedMoves order, after which the optimum is still
     * reachable, or null.
     */
    public static SimpleBoard.Move getSingleSolutionMove(SimpleBoard simpleBoard, Future<Tuple> tupleFuture) {
        List<SimpleBoard.Move> allowedMoves = simpleBoard.getAllowedMoves();
        for (SimpleBoard.Move allowedMove : allowedMoves) {
            if (isSolutionMove(allowedMove, simpleBoard, tupleFuture)) {
                return allowedMove;
            }
        }
        return null;
    }

    public static boolean isSolutionMove(SimpleBoard.Move allowedMove, SimpleBoard simpleBoard, Future<Tuple> tupleFuture) {
        SimpleBoard boardToSolve = SimpleBoard.copy(simpleBoard);
        boardToSolve.performMove(allowedMove);
        boardToSolve.normalize();
        Integer optimalSolution = 1;
        Map<Integer, Integer> optimalSolutionStates = new HashMap<>();
        try {
            Tuple tuple = tupleFuture.get();
            optimalSolutionStates = tuple.getHashesOfStatesWithLowestCount();
            optimalSolution = tuple.getLowestTokenCount();
        } catch (InterruptedException e) {
            // The restored flag makes the search below return -1 at once, which never equals the
            // default optimum of 1, so the move is rejected.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Using the optimum as the target ends the search at the first branch reaching it, and new
        // results go into the shared map.
        Integer simulatedSolution = getLowestStoneCountRecursively(boardToSolve, optimalSolutionStates, optimalSolution);
        return optimalSolution.equals(simulatedSolution);
    }

}
