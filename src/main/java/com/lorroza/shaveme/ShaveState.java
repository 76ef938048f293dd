/*
 * Keeps one static, bounded undo/redo history of hair-map strings, with position naming the
 * current entry. initForCapacity must run first; insert cuts off redo entries and evicts the
 * oldest when full, getUndo and getRedo step position, and save and load turn the history into and
 * out of a string list.
 */
package com.lorroza.shaveme;

import java.util.ArrayList;

public class ShaveState {
	static private int position;
	static private int capacity;
	static private ArrayList<ShaveState> stack;
	public String hairsString;
	
	public static ShaveState stateWithString(String hairMap) {
		return new ShaveState().initWithString(hairMap);
	}
	
	private ShaveState initWithString(String hairMap) {
		this.hairMap = hairMap;
		return this;
	}
	
	String hairMap;
	
	public static void initForCapacity(int n) {
		position = -1;
		capacity = n;
		stack = new ArrayList<ShaveState>();
	}

	public static void insert(ShaveState item) {
		position++;
		
		// If we have entries after position, remove the entries up to end of the stack
		int count = stack.size();
		// Example with capacity 3, [A,B,C] and position 1 after an undo: insert E sets position 2,
		// removes C and appends, giving [A,B,E].
		for (int i = position; i < count; i++)
		{
			stack.remove(stack.size()-1);
		}
		
		// When full, the oldest entry goes and position steps back so it still names the new last
		// slot.
		if (stack.size() == capacity) {
			position--;
			stack.remove(0);
		}
		
		stack.add(item);
	}
	
	public static ShaveState getUndo() {
		// Pre-decrements position, so callers test canUndo first; canRedo guards getRedo the same
		// way.
		return stack.get(--position);
	}
	
	public static ShaveState getRedo() {
		return stack.get(++position);
	}
	
	public static int getPosition() {
		return position;
	}
	
	public static void setPosition(int newPos) {
		position = newPos;
	}
	
	public static boolean canUndo() {
		int count = stack.size();
		return count > 1 && position > 0 && position < count;
	}
	
	public static boolean canRedo() {
		int count = stack.size();
		return count > 1 && position < count - 1;
	}
	
	public static ArrayList<String> save() {
		ArrayList<String> array = new ArrayList<String>(capacity);
		
		for (int i = 0; i < stack.size(); i++) {
			array.add(stack.get(i).hairMap);
		}
		
		return array;
	}
	
	public static void load(int pos, ArrayList<String> array) {
		if (array == null)
			return;
		position = pos;
		stack.clear();
		for (int i = 0; i < array.size(); i++) {
			stack.add(stateWithString(array.get(i)));
		}
	}
}
