package com.bradano.bubugao.dialog

const val TYPE_PICKUP = 0
const val TYPE_CHOICE = 1
