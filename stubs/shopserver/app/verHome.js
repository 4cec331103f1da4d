{"verCode":200263,"verName":"2.0.263","description":"新版本: 修复问题"}
