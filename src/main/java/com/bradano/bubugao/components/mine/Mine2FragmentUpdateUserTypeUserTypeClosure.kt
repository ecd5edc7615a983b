/*
 * Maps a MemProperty to its code, usable wherever a (MemProperty) -> String function is expected.
 */
package com.bradano.bubugao.components.mine

import com.bradano.bubugao.bean.MemProperty

object Mine2FragmentUpdateUserTypeUserTypeClosure : (MemProperty)-> String {

    override fun invoke(memProperty: MemProperty): String {
        return memProperty.code
    }
}
