NotificationId=1;;;NotificationTicker=金牌游戏，经典系列大作;;;NotificationTitle=全新升级，全金牌场，逆袭之路就在眼前！;;;NotificationText=选择【金牌游戏】，一起赢话费，赢手机！;;;
