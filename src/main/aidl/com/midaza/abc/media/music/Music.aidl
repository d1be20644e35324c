package com.midaza.abc.media.music;

parcelable Music;
