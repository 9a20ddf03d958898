package com.velletec.mobile
