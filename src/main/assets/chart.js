// Shared by the chart pages. The app waits for the solrito:// addresses
// (AbstractChartWebViewAdapter) and never loads them.
function signal(what) {
  setTimeout(function () { window.location.href = "solrito://" + what; }, 0);
}

// size: [width, height] in pixels
function scaleGraph(size) {
  $("#graph").css({ width: size[0] + "px", height: size[1] + "px" });
  signal("scalingcompleted");
}
