[
{"Title":"金牌斗地主","ImageUrl":"http://www.moregame-server.example:8118/Game/Android/MoreGame/icon.png","Description":"经典斗地主，赢金牌！","ApkPackageName":"com.bribelia.landlord","MainActivityName":"org.cocos2dx.cpp.SplashActivity","ApkUrl":"http://www.moregame-server.example:8118/Game/Android/MoreGame/landlord.apk","ApkVersion":3},
{"Title":"金牌麻将","ImageUrl":"http://www.moregame-server.example:8118/Game/Android/MoreGame/icon.png","Description":"四人麻将，随时开局。","ApkPackageName":"com.bribelia.mahjong","MainActivityName":"org.cocos2dx.cpp.SplashActivity","ApkUrl":"http://www.moregame-server.example:8118/Game/Android/MoreGame/mahjong.apk","ApkVersion":2}
]
