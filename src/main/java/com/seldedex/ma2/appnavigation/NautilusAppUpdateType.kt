/*
 * Maps integer update codes to constants; fromTypeValue returns null for unknown codes.
 */
package com.seldedex.ma2.appnavigation

/**
 * アップデートの種類を定義するenum.
 */
enum class NautilusAppUpdateType(val typeValue: Int) {
	NONE(0),
	REQUIRED(1),
	AVAILABLE(2);

	companion object {
		fun fromTypeValue(typeValue: Int) = values().find { typeValue == it.typeValue }
	}
}
