package co.torvavel.settings
