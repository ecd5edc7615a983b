package com.bradano.bubugao.components.home

private const val ARG_CLASSIFY_ID = "arg.classify.id"

private const val ARG_CLASSIFY_TYPE = "arg.classify.type"
