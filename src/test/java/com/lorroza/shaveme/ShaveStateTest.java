/*
 * Unit-tests ShaveState's undo history on plain strings, with no Android runtime. Inserting past a
 * fixed capacity drops the oldest map, and inserting after an undo drops the redo maps. A load
 * restores the list and the position exactly as given.
 */
package com.lorroza.shaveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ShaveStateTest {
	private static void insert(String... maps) {
		for (String map : maps) {
			ShaveState.insert(ShaveState.stateWithString(map));
		}
	}

	@Test
	public void insertPastCapacityDropsTheOldest() {
		ShaveState.initForCapacity(3);
		insert("a");
		// A single map leaves nothing to undo to and nothing to redo.
		assertFalse(ShaveState.canUndo() || ShaveState.canRedo());
		insert("b", "c", "d");
		assertEquals(Arrays.asList("b", "c", "d"), ShaveState.save());
		// With a dropped, the position stays on the newest map, index 2 of 3.
		assertEquals(2, ShaveState.getPosition());
		assertTrue(ShaveState.canUndo());
		assertFalse(ShaveState.canRedo());
	}

	@Test
	public void insertAfterUndoDropsTheRedoStates() {
		ShaveState.initForCapacity(5);
		insert("a", "b", "c");
		// getUndo moves back one place and returns that map: from c to b, then from b to a.
		assertEquals("b", ShaveState.getUndo().hairMap);
		assertEquals("a", ShaveState.getUndo().hairMap);
		assertFalse(ShaveState.canUndo());
		assertTrue(ShaveState.canRedo());
		insert("d");
		// Inserting while on a drops b and c, leaving a and then d.
		assertEquals(Arrays.asList("a", "d"), ShaveState.save());
		assertFalse(ShaveState.canRedo());
	}

	@Test
	public void loadKeepsOrderAndPosition() {
		ShaveState.initForCapacity(5);
		ShaveState.load(1, new ArrayList<String>(Arrays.asList("x", "y", "z")));
		assertEquals(Arrays.asList("x", "y", "z"), ShaveState.save());
		// Position 1 is y, so redo moves to z and returns it.
		assertEquals(1, ShaveState.getPosition());
		assertEquals("z", ShaveState.getRedo().hairMap);
	}
}
