/*
 * Hair choices. GameConfig saves their ordinals, so reordering them changes how saved data reads.
 */
package com.lorroza.shaveme;

enum HairType {
	HAIR_BLACK,
	HAIR_BROWN,
	HAIR_BLOND,
	HAIR_RED;
}
