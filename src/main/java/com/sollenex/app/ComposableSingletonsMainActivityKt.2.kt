/*
 * Holds fifteen composable lambda instances, each built once when the object is first initialized
 * and then reused instead of being allocated again. Every field wraps its block with
 * composableLambdaInstance, passing a fixed integer key and false, then casts the result to the
 * plain function type its users expect. Each block only forwards its receiver scope, the Composer
 * and the changed bitmask to a top-level function with a matching name. Eleven fields take a
 * RowScope receiver, two a LazyItemScope, one a ColumnScope and one none.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas used by MainActivity, each created once with its group key.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$MainActivityKt` {
    /**
     * The first argument is the group key: here it is the number in the field name, negated
     * (-1369022568), and no two fields in this object share a key.
     */
    internal val `lambda$_1369022568`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1369022568,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1369022568Lambda8(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The false argument creates the instance without tracking, and the block captures no outer
     * values that would need updating.
     */
    internal val `lambda$_1335659201`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1335659201,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1335659201Lambda38(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The cast to Function3 keeps the LazyItemScope receiver, so this value fits where a lazy
     * item's content lambda of that shape is expected.
     */
    internal val `lambda$_1329656017`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        -1329656017,
        false,
    ) { scope: LazyItemScope, composer: Composer, changed: Int ->
        scope.lambda1329656017Lambda56(composer, changed)
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * This has the same shape as the field above, with its own key and callee.
     */
    internal val `lambda$_1354173594`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        -1354173594,
        false,
    ) { scope: LazyItemScope, composer: Composer, changed: Int ->
        scope.lambda1354173594Lambda57(composer, changed)
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * This is a Function2 with no receiver scope, so the block calls its callee with only the
     * Composer and the changed bitmask.
     */
    internal val `lambda$_1499270864`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1499270864,
        false,
    ) { composer: Composer, changed: Int ->
        lambda1499270864Lambda65(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * The ColumnScope receiver lets this value serve as column content, with the scope passed on
     * as the callee's receiver.
     */
    internal val `lambda$_1333529756`: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(
        -1333529756,
        false,
    ) { scope: ColumnScope, composer: Composer, changed: Int ->
        scope.lambda1333529756Lambda80(composer, changed)
    } as Function3<ColumnScope, Composer, Int, Unit>

    /**
     * changed is forwarded as received, so the callee gets the same bitmask the caller supplied.
     */
    internal val `lambda$_1577477466`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1577477466,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1577477466Lambda82(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_1447778813`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1447778813,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1447778813Lambda85(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_1485025158`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1485025158,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1485025158Lambda86(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Reading any field of this object initializes the whole object, so all fifteen instances are
     * created together on first use.
     */
    internal val `lambda$_1560974087`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1560974087,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1560974087Lambda93(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_1345962963`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1345962963,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1345962963Lambda96(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_1502468589`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1502468589,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1502468589Lambda115(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_1372404941`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1372404941,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1372404941Lambda135(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The key has one digit fewer than the others here, but it is still only the name's number
     * negated.
     */
    internal val `lambda$_135207654`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -135207654,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda135207654Lambda142(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * This is the last RowScope entry, and like every field here it is internal, so it is visible
     * only within its module.
     */
    internal val `lambda$_1452774816`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1452774816,
        false,
    ) { scope: RowScope, composer: Composer, changed: Int ->
        scope.lambda1452774816Lambda148(composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>
}
