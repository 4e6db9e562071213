// Stand-in for DataFixerUpper's type: the data-fixing type a block entity type may name; the mod names none.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
