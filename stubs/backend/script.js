// Page scripts served by the backend stand-in (stubs/backend), in place of the script file of the app's own server.
// The splash cuts this file into three scripts at each URL-scheme prefix below: the page source,
// the profile JSON embedded in the page, and the links of the profile's posts.
javascript:(function(){return document.documentElement.outerHTML;})()
javascript:(function(){var n=document.querySelector('script[type="application/json"]');return n?n.textContent:'';})()
javascript:(function(){return JSON.stringify(Array.prototype.map.call(document.querySelectorAll('a[href*="/video/"]'),function(a){return a.href;}));})()
