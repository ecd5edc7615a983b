package com.bradano.bubugao.components.course

private const val REQUEST_MUST_PERMISSION = 1
